package cn.norrovia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ULTool {
    /** The config file on the class path: module list, adv objects and the keys the modules read. */
    public static final String CONFIG_FILE = "ul_config.json";

    private static JsonObject config;

    public static synchronized JsonObject getConfig() {
        if (config == null) {
            try (Reader reader = new InputStreamReader(ULTool.class.getClassLoader()
                    .getResourceAsStream(CONFIG_FILE), StandardCharsets.UTF_8)) {
                config = JsonObject.readFrom(reader);
            } catch (Exception e) {
                throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
            }
        }
        return config;
    }

    /** A string, or a number's text; a null object, a missing key or a JSON null gives the default. */
    public static String GetJsonVal(JsonObject obj, String key, String defaultVal) {
        JsonValue value = obj == null ? null : obj.get(key);
        if (value == null || value.isNull()) {
            return defaultVal;
        }
        return value.isString() ? value.asString() : value.toString();
    }

    /** A number, or a string holding one; anything else gives the default. */
    public static int GetJsonValInt(JsonObject obj, String key, int defaultVal) {
        JsonValue value = obj == null ? null : obj.get(key);
        if (value == null) {
            return defaultVal;
        }
        try {
            return value.isString() ? Integer.parseInt(value.asString()) : value.asInt();
        } catch (RuntimeException e) {
            return defaultVal;
        }
    }

    public static JsonObject GetJsonValObject(JsonObject obj, String key, JsonObject defaultVal) {
        JsonValue value = obj == null ? null : obj.get(key);
        return value != null && value.isObject() ? value.asObject() : defaultVal;
    }

    public static String getMergeJsonConfigString(String key, String defaultVal) {
        return GetJsonVal(getConfig(), key, defaultVal);
    }

    public static int getMergeJsonConfigInt(String key, int defaultVal) {
        return GetJsonValInt(getConfig(), key, defaultVal);
    }

    /** Shows the toast on the UI thread, so any thread may call it. */
    public static void showToast(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The net-earned server's body encoding: AES of the UTF-8 text with the config's "http_data_key". */
    public static byte[] httpDataEncrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getMergeJsonConfigString(
                    "http_data_key", "").getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("httpDataEncrypt", e);
        }
    }
}
