/*
 * Reads and writes strings in private SharedPreferences files named by the caller. putString uses
 * apply, so the disk write is queued asynchronously while later reads in this process already see
 * the new value.
 */
package cn.norrovia.utils;

import android.content.Context;

/** Strings kept in the SharedPreferences file of the given name. */
public class ULSharedInfo {
    private static final ULSharedInfo instance = new ULSharedInfo();

    public static ULSharedInfo getInstance() {
        return instance;
    }

    public String getString(Context context, String name, String key, String defaultVal) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultVal);
    }

    public void putString(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
