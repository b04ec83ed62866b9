/*
 * Wraps android.util.Log so that messages are written only while the static enabled flag is true.
 * Every method except the two-argument debug uses the tag "XYSDK".
 */
package com.xy.common.xysdk.util;

import android.util.Log;

/**
 * @desc Log控制类
 */

public class LogUtil {

    /**
     * Off by default; set it to true to see this SDK's log output.
     */
    public static boolean enabled = false;

    public static void info(String msg) {
        if (enabled) {
            Log.i("XYSDK", msg);
        }
    }

    public static void debug(String msg) {
        if (enabled) {
            Log.d("XYSDK", msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String msg) {
        if (enabled) {
            Log.e("XYSDK", msg);
        }
    }
}
