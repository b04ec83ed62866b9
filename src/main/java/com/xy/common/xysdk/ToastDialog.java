/*
 * Common contract for toast variants: placement, content view, and normal or long display.
 */
package com.xy.common.xysdk;

import android.view.View;

public interface ToastDialog {
    ToastDialog setGravity(int gravity, int xOffset, int yOffset);

    ToastDialog setView(View view);

    void show();

    void showLong();

    View getView();
}
