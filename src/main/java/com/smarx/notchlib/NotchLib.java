package com.smarx.notchlib;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

/**
 * One device family's way of telling whether the screen has a notch and where it is.
 */
public interface NotchLib {

    /**
     * Asked first; NotchManager calls getNotchRects only when this returns true.
     */
    boolean hasNotch(Activity activity);

    /**
     * Reports the notch rectangles in pixels, or null when none can be read.
     */
    void getNotchRects(Activity activity, NotchCallback callback);

    interface NotchCallback {
        void onResult(List<Rect> notchRects);
    }
}
