/*
 * Reports notch areas from the platform display cutout API. hasNotch always answers true.
 * getNotchRects reads the cutout bounding rectangles from the decor view's root insets and
 * delivers them to the callback asynchronously.
 */
package com.smarx.notchlib.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.smarx.notchlib.NotchLib;

import java.util.List;

/**
 * @Description  全面屏
 */
@TargetApi(Build.VERSION_CODES.P)
public class CutoutNotchProvider implements NotchLib {

    @Override
    public boolean hasNotch(Activity activity) {
        return true;
    }

    @Override
    public void getNotchRects(final Activity activity, final NotchCallback callback) {
        final View decorView = activity.getWindow().getDecorView();
        // Posted so it runs after the decor view is attached; before then getRootWindowInsets can
        // return null.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        List<Rect> rects = displayCutout.getBoundingRects();
                        callback.onResult(rects);
                        return;
                    }
                }
                // Reached when insets or the cutout are missing, so callers must accept a null
                // list.
                callback.onResult(null);
            }
        });
    }
}
