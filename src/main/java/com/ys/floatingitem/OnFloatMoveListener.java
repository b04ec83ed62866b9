package com.ys.floatingitem;

import android.view.View;

/**
 * This reports the side only. OnFloatPositionListener gives the coordinates.
 */
public interface OnFloatMoveListener {

    /**
     * Called when the item is shown and when a drag is released; isRight tells that the item's
     * centre is right of the screen's middle.
     */
    void onMove(View view, boolean isRight);
}
