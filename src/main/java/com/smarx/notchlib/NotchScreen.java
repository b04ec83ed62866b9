package com.smarx.notchlib;

import android.graphics.Rect;

import java.util.List;

/**
 * Types handed out by the notch manager {@link NotchManager}.
 */
public interface NotchScreen {

    /**
     * Receives the screen's notch info once.
     */
    interface NotchCallback {
        /**
         * Gets hasNotch false when there is no notch, no provider or an exception; notchRects may
         * then be null or empty.
         */
        void onResult(NotchInfo notchInfo);
    }

    /**
     * Notch info: hasNotch tells whether the screen has a notch, notchRects holds its rectangles
     * (non-empty when hasNotch is true).
     */
    class NotchInfo {
        public boolean hasNotch;
        public List<Rect> notchRects;
    }
}
