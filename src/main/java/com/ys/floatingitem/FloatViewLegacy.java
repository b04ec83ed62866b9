package com.ys.floatingitem;

import android.content.Context;
import android.view.WindowManager;

/**
 * A toast window, which needs no overlay permission below API 25.
 */
public class FloatViewLegacy extends FloatView {

    FloatViewLegacy(Context context) {
        // Only the window type differs. Size, gravity, flags and format come from FloatView.
        super(context, WindowManager.LayoutParams.TYPE_TOAST);
    }
}
