package com.ys.floatingitem;

public interface OnFloatPositionListener {

    /**
     * Called with the item's position once it has docked after a drag.
     */
    void onPositionChanged(int x, int y);
}
