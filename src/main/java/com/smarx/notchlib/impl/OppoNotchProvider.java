/*
 * Detects a notch through a vendor package-manager feature flag. It describes the notch from a
 * vendor system property read by reflection on android.os.SystemProperties. getNotchRects parses
 * that property as two comma-separated pairs joined by a colon, swaps the members of each pair in
 * landscape, and delivers one rectangle. Any failure, including a missing or malformed property,
 * ends in a null result.
 */
package com.smarx.notchlib.impl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.smarx.notchlib.NotchLib;
import com.smarx.notchlib.display.DisplayUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * @Description  Oppo
 */
@TargetApi(Build.VERSION_CODES.O)
public class OppoNotchProvider implements NotchLib {

    private static final String FEATURE_SCREEN_HETEROMORPHISM
            = "com.oppo.feature.screen.heteromorphism";

    /**
     * 获取OPPO刘海屏信息
     */
    private static String getSystemNotchProperty() {
        String notchProp = "";
        try {
            @SuppressLint("PrivateApi")
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = SystemPropertiesClass.getMethod("get", String.class);

            // get is static, so no instance is passed to invoke.
            notchProp = (String) getMethod.invoke(null, "ro.oppo.screen.heteromorphism");
        } catch (Throwable throwable) {
        }

        return notchProp;
    }

    @Override
    public boolean hasNotch(Activity activity) {
        boolean ret = false;
        try {
            PackageManager packageManager = activity.getPackageManager();
            // Any exception from the lookup is swallowed, leaving false.
            ret = packageManager.hasSystemFeature(FEATURE_SCREEN_HETEROMORPHISM);
        } catch (Throwable throwable) {
        }
        return ret;
    }

    @Override
    public void getNotchRects(final Activity activity, final NotchCallback callback) {
        try {
            String prop = getSystemNotchProperty();

            // An empty property means no notch data, reported as null.
            if (TextUtils.isEmpty(prop)) {
                callback.onResult(null);
            } else {

                int left, top, right, bottom;
                // Expects the form "x,y:a,b". A missing colon or comma throws
                // ArrayIndexOutOfBoundsException, and non-numeric text throws
                // NumberFormatException; both are caught below and reported as null.
                String[] splits = prop.split(":");
                String[] startXY = splits[0].split(",");
                String[] widthHeight = splits[1].split(",");

                // Example: "10,0:50,30" gives Rect(10, 0, 50, 30) in portrait; landscape swaps
                // each pair and gives Rect(0, 10, 30, 50).
                if (DisplayUtils.isPortrait(activity)) {
                    left = Integer.valueOf(startXY[0]);
                    top = Integer.valueOf(startXY[1]);
                    right = Integer.valueOf(widthHeight[0]);
                    bottom = Integer.valueOf(widthHeight[1]);
                } else {
                    left = Integer.valueOf(startXY[1]);
                    top = Integer.valueOf(startXY[0]);
                    right = Integer.valueOf(widthHeight[1]);
                    bottom = Integer.valueOf(widthHeight[0]);
                }

                Rect rect = new Rect(left, top, right, bottom);
                ArrayList<Rect> rects = new ArrayList<>();
                rects.add(rect);
                callback.onResult(rects);
            }
        } catch (Throwable throwable) {
            callback.onResult(null);
        }
    }

}
