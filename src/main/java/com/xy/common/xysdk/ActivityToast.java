/*
 * Shows a toast view inside an activity's own window rather than a system window, keeping the base
 * toast's gravity and offsets but using a fixed wrap-content size and the toast animation.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class ActivityToast extends BaseToast {
    public ActivityToast(@NonNull Context context) {
        super(context);
    }

    @Override
    public LayoutParams createLayoutParams() {
        // The window type is left at the default application type, so no overlay permission is
        // needed.
        LayoutParams params = new LayoutParams();
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.width = LayoutParams.WRAP_CONTENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.gravity = this.getGravity();
        params.x = this.getXOffset();
        params.y = this.getYOffset();
        return params;
    }

    @Override
    public WindowManager getWindowManager() {
        // Any context that is not an Activity yields null here.
        return this.context instanceof Activity ? ((Activity)this.context).getWindowManager() : null;
    }
}
