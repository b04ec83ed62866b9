package com.xy.common.xysdk;

import android.os.Build;
import android.util.Log;

class ToastHelper {

    static void warn(String msg) {
        Log.w("ToastDialog", msg);
    }

    /**
     * MIUI shows the system Toast even when the app's notifications are off.
     */
    static boolean isSystemToastRequired() {
        // Exact match on the maker name, ignoring case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
