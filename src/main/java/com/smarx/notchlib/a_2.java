package com.smarx.notchlib;

import android.graphics.Rect;

import java.util.List;

/**
 * Types handed out by the notch manager {@link b_2}.
 */
public interface a_2 {

    /**
     * Receives the screen's notch info once.
     */
    interface a_3 {
        void a(b notchInfo);
    }

    /**
     * Notch info: a tells whether the screen has a notch, b holds its rectangles (non-empty when
     * a is true).
     */
    class b {
        public boolean a;
        public List<Rect> b;
    }
}
