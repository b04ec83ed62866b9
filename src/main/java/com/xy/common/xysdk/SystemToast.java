/*
 * Shows a view as a plain system Toast, inflating the SDK toast layout when no view was set.
 * Settings are stored first and applied only when show runs, and each new show cancels the toast
 * shown before it.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.xy.common.xysdk.util.ResUtil;

/**
 * A ToastDialog on the system Toast, with the SDK's toast layout.
 */
class SystemToast implements ToastDialog {
    /**
     * The last toast shown from any instance, kept static so cancelAll can reach it.
     */
    private static Toast current;

    private final Context context;
    private View view;
    /**
     * -1 means no gravity was set, which leaves the system's default position.
     */
    private int gravity = -1;
    private int xOffset;
    private int yOffset;

    SystemToast(Context context) {
        this.context = context;
    }

    /**
     * From Android 10 the system shows a foreground app's Toast even with its notifications off.
     */
    static boolean isPreferred() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    static void cancelAll() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }

    @Override
    public ToastDialog setGravity(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    @Override
    public ToastDialog setView(View view) {
        this.view = view;
        return this;
    }

    @Override
    public View getView() {
        if (view == null) {
            // Inflated on first use and kept, so later shows reuse the same view.
            view = View.inflate(context, ResUtil.getIdentifier(context, "layout", "xyyou_layout_toast"), null);
        }
        return view;
    }

    @Override
    public void show() {
        show(Toast.LENGTH_SHORT);
    }

    @Override
    public void showLong() {
        show(Toast.LENGTH_LONG);
    }

    private void show(int duration) {
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(getView());
        toast.setDuration(duration);
        if (gravity != -1) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        // Cancels the previous toast first, so quick repeats replace it instead of waiting behind
        // it.
        cancelAll();
        current = toast;
        toast.show();
    }
}
