package com.ys.floatingitem;

import android.content.Context;
import android.view.WindowManager;

/**
 * An application window of the activity the item is built from: it needs no overlay permission
 * and stays with that activity.
 */
public class FloatViewApi25 extends FloatView {

    FloatViewApi25(Context context) {
        // This only works when the context is an activity, whose window manager supplies the
        // window token.
        super(context, WindowManager.LayoutParams.TYPE_APPLICATION);
    }
}
