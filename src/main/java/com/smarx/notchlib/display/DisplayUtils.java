/*
 * Static display helpers for the notch providers. getScreenSize returns {width, height} in pixels,
 * preferring the real size read by reflection. getNotchRect centres a notch of the given size
 * against that size: on the top edge in portrait, on the left edge in landscape.
 */
package com.smarx.notchlib.display;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 获取屏幕实际分辨率同时考虑虚拟按键
     */
    public static int[] getScreenSize(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWindowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        // Below API 17 getRealSize does not exist, so the metrics size is returned, which excludes
        // system decorations such as the navigation bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return new int[]{widthPixels, heightPixels};
        }
        try {
            // For 4.2
            Point realSize = new Point();
            // If the reflective call throws, the metrics values above are kept.
            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
            widthPixels = realSize.x;
            heightPixels = realSize.y;
        } catch (Throwable ignored) {
        }
        return new int[]{widthPixels, heightPixels};
    }

    /**
     * 获取刘海矩形区域
     */
    public static Rect getNotchRect(Context context, int notchWidth, int notchHeight) {
        int[] screenSize = getScreenSize(context);


        int width = screenSize[0];
        int height = screenSize[1];

        int left, top, right, bottom;
        if (isPortrait(context)) {
            // Example: a 1080-wide screen and a 400-wide notch give left 340, right 740, top 0,
            // bottom notchHeight.
            left = (width - notchWidth) / 2;
            top = 0;
            right = left + notchWidth;
            bottom = top + notchHeight;
        } else {
            // In landscape the notch lies along the left edge, so notchWidth spans vertically and
            // notchHeight horizontally.
            left = 0;
            top = (height - notchWidth) / 2;
            right = left + notchHeight;
            bottom = top + notchWidth;
        }

        return new Rect(left, top, right, bottom);
    }

}
