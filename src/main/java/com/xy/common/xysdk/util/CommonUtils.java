package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the float-ball page's JS bridge, kept in its own preferences file so that
 * clearData leaves the SDK's settings alone.
 */
public class CommonUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xy_web_data", Context.MODE_PRIVATE);
    }

    public static void setData(Context context, String key, String value) {
        // apply() writes in the background, and a getData right after already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * "" when the key has no value.
     */
    public static String getData(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void removeData(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static void clearData(Context context) {
        // Empties only this file, never SpUtil's.
        prefs(context).edit().clear().apply();
    }
}
