package com.ys.floatingitem;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;

/**
 * Builds the float item and keeps the one that is there.
 */
public class FloatManager {
    /**
     * Only one item is kept. build() overwrites this reference, and remove() is the only place
     * that destroys it.
     */
    private static FloatItem floatItem;

    public static FloatBuilder with(Context context) {
        return new FloatBuilder(context);
    }

    public static FloatItem getFloatItem() {
        return floatItem;
    }

    /**
     * A second call does nothing, because the reference is cleared after destroy.
     */
    public static void remove() {
        if (floatItem != null) {
            floatItem.destroy();
            floatItem = null;
        }
    }

    public static class FloatBuilder {
        Context context;
        View view;
        View anchorView;
        int width;
        int height;
        int gravity = Gravity.TOP | Gravity.START;
        int x;
        int y;
        /** 0 fixed, 1 moved by code only, 3 docks to the nearer side on release, 4 returns home. */
        int moveMode;
        /**
         * If setAnimation is never called, the duration stays 300 and interpolator stays null.
         */
        long animDuration = 300;
        TimeInterpolator interpolator;
        int minY;
        /**
         * Without setYRange, the range is 0 to Integer.MAX_VALUE.
         */
        int maxY = Integer.MAX_VALUE;
        OnFloatMoveListener dockListener;
        OnFloatPositionListener positionListener;
        View.OnClickListener clickListener;
        View.OnTouchListener touchListener;
        IntentFilter intentFilter = new IntentFilter();
        /**
         * These are the flags that ScreenReceiver's constructor applies on API 33 and later. Older
         * levels drop them.
         */
        int receiverFlags = Context.RECEIVER_NOT_EXPORTED;
        boolean keepVisible;

        FloatBuilder(Context context) {
            this.context = context;
            // Every builder listens for these three actions, which are exactly the ones
            // ScreenReceiver handles.
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        }

        public FloatBuilder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * The view whose width the half-hide slides off-screen.
         */
        public FloatBuilder setAlignView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public FloatBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public FloatBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public FloatBuilder setDockMode(int moveMode) {
            this.moveMode = moveMode;
            return this;
        }

        public FloatBuilder setAnimation(long duration, TimeInterpolator interpolator) {
            this.animDuration = duration;
            this.interpolator = interpolator;
            return this;
        }

        /**
         * The item is a window of the activity it is built from, so it never shows over other
         * activities, the filtered ones included.
         */
        public FloatBuilder setActivityFilter(boolean show, Class<?>... activities) {
            return this;
        }

        /**
         * A sticky item stays visible when the system dialogs close (home key).
         */
        public FloatBuilder setSticky(boolean sticky) {
            this.keepVisible = sticky;
            return this;
        }

        public FloatBuilder setMoveListener(OnFloatMoveListener listener) {
            this.dockListener = listener;
            return this;
        }

        public FloatBuilder setPositionListener(OnFloatPositionListener listener) {
            this.positionListener = listener;
            return this;
        }

        public FloatBuilder setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        /**
         * Range of y a drag may reach.
         */
        public FloatBuilder setYRange(int minY, int maxY) {
            this.minY = minY;
            this.maxY = maxY;
            return this;
        }

        /**
         * x as a share of the screen's width (screenType 0) or height (1).
         */
        public FloatBuilder setXRatio(int screenType, float ratio) {
            // Example: with screenType 0 on a 1080-pixel-wide screen, ratio 0.5 gives x = 540, and
            // the cast truncates. The value is fixed now, so a later rotation does not rescale it.
            this.x = (int) (ratio * screenSize(screenType));
            return this;
        }

        /**
         * y as a share of the screen's width (screenType 0) or height (1).
         */
        public FloatBuilder setYRatio(int screenType, float ratio) {
            // Example: with screenType 1 on a 1920-pixel-high screen, ratio 0.25 gives y = 480.
            this.y = (int) (ratio * screenSize(screenType));
            return this;
        }

        public FloatBuilder setX(int x) {
            this.x = x;
            return this;
        }

        public FloatBuilder setY(int y) {
            this.y = y;
            return this;
        }

        /**
         * Makes the item, which the caller then shows.
         */
        public void build() {
            // The new item is only stored here, and callers reach it through getFloatItem().
            floatItem = new FloatWindow(this);
        }

        /**
         * Any screenType other than 0 reads the height.
         */
        private int screenSize(int screenType) {
            return screenType == 0 ? FloatConfig.getScreenWidth(context) : FloatConfig.getScreenHeight(context);
        }
    }
}
