package com.ys.floatingitem;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class FloatPermission {

    /**
     * Whether the app may draw over other apps.
     */
    public static boolean hasPermission(Context context) {
        // Settings.canDrawOverlays exists only from API 23. Below that the short-circuit returns
        // true without calling it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
