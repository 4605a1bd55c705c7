package cn.norrovia.utils;

import android.content.Context;

import java.util.UUID;

public class ULGetDeviceId {
    private static final String SHARED_NAME = "ULGetDeviceId";

    /** A random id made on the first call and kept, so it stays the same for this install. */
    public static synchronized String getUserId(Context context) {
        String userId = ULSharedInfo.getInstance().getString(context, SHARED_NAME, "userId", "");
        if (userId.isEmpty()) {
            userId = UUID.randomUUID().toString().replace("-", "");
            ULSharedInfo.getInstance().putString(context, SHARED_NAME, "userId", userId);
        }
        return userId;
    }
}
