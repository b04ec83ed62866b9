package com.ys.floatingitem;

import android.content.Context;

/**
 * State shared by the float ball, its menu and the float window.
 */
public class FloatConfig {
    /** Ball or menu is on the right side. */
    public static boolean isRight;
    /** The menu is open. */
    public static boolean isExpanded;
    public static boolean isLandscape;
    public static boolean isPortrait;

    /** Saved position codes: 1 top-left, 2 bottom-centre, 3 top-centre, 4 below the top. */
    public static boolean dockTopLeft;
    public static boolean dockBottomCenter;
    public static boolean dockTopCenter;
    public static boolean dockBelowTop;

    /**
     * These are static like every field here, so all float items in the process read and write the
     * same values.
     */
    public static int expandStartX;
    public static int collapseStartX;
    public static int collapseStartY;
    public static int itemWidth;
    public static int itemHeight;
    public static int ballSize;
    public static int ballDisplaySize;
    public static int menuHeight;

    public static boolean isShowing;
    public static boolean isHalfHidden;
    public static boolean useLastX;
    public static int lastX;

    /** Dock to all four edges instead of left and right. */
    public static boolean edgeDock;
    /** No auto-hide; the click fires by itself 5 s after showing. */
    public static boolean fixedMode;
    public static boolean horizontal;
    /** The edge of the last release under edgeDock; one of them is set. */
    public static boolean dockTop;
    public static boolean dockLeft;
    public static boolean dockBottom;
    public static boolean dockRight;
    public static int margin;
    public static int edgeMargin;
    public static int rightInset;
    public static int bottomInset;

    /**
     * This is in pixels and is read from the context's resources on each call rather than kept.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * This is the height from the same display metrics as getScreenWidth.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
