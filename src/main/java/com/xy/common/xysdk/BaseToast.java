/*
 * Holds the content, timing and placement of a custom toast drawn in its own window. show inflates
 * a default layout when no view was set and then enqueues the instance with ToastManager. The
 * static helpers forward cancellation to that same manager. Gravity, offsets, size and animation
 * feed createLayoutParams, and copy produces a duplicate that shares the same View and Context.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.xy.common.xysdk.util.ResUtil;

public class BaseToast implements ToastDialog, Cloneable {
    /**
     * Shared by all instances; isShowLimitReached compares it against 5.
     */
    static long showCount = 0L;
    private int animations;
    private int gravity;
    private int priority;
    private long showTime;
    private View view;
    private int width;
    private int height;
    Context context;
    private int duration;
    private int xOffset;
    private int yOffset;
    /**
     * Package-visible flag that isViewVisible combines with the view's own on-screen state.
     */
    boolean showing;

    public BaseToast(@NonNull Context context) {
        this.animations = android.R.style.Animation_Toast;
        // Default placement; the number is passed unchanged into LayoutParams.gravity.
        this.gravity = 81;
        this.width = LayoutParams.WRAP_CONTENT;
        this.height = LayoutParams.WRAP_CONTENT;
        // Default display time of 2000; showLong raises it to 3500 before showing.
        this.duration = 2000;
        this.context = context;
    }

    @Override
    public void show() {
        // Inflating first guarantees the queued toast has a view even if setContentView was never
        // called.
        this.initView();
        ToastManager.getInstance().enqueue(this);
    }

    @Override
    public void showLong() {
        // The longer duration stays on this instance, so a later plain show also uses 3500.
        this.setDuration(3500).show();
    }

    public static void cancelAll() {
        ToastManager.getInstance().cancelAll();
    }

    public static void cancelForActivity(Activity activity) {
        ToastManager.getInstance().cancelForActivity(activity);
    }

    protected LayoutParams createLayoutParams() {
        LayoutParams params = new LayoutParams();
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        // The overlay type needs API 26 or later plus overlay permission; otherwise the older
        // TYPE_TOAST window type is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Settings.canDrawOverlays(this.context)) {
            params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = LayoutParams.TYPE_TOAST;
        }

        params.height = this.height;
        params.width = this.width;
        params.windowAnimations = this.animations;
        params.gravity = this.gravity;
        params.x = this.xOffset;
        params.y = this.yOffset;
        return params;
    }

    protected WindowManager getWindowManager() {
        // Uses the application context's window manager, so the toast window is not tied to any
        // one activity; a null context gives null.
        return this.context == null ? null : (WindowManager)this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public Context getContext() {
        return this.context;
    }

    public BaseToast setContentView(View view) {
        // A null view is rejected with a warning, and the previous view, if any, is kept.
        if (view == null) {
            ToastHelper.warn("contentView cannot be null!");
            return this;
        } else {
            this.view = view;
            return this;
        }
    }

    @Override
    public View getView() {
        return this.initView();
    }

    View getCachedView() {
        return this.view;
    }

    private View initView() {
        // The default layout is inflated only once per instance and reused by later getView and
        // show calls.
        if (this.view == null) {
            this.view = View.inflate(this.context, ResUtil.getIdentifier(context,"layout","xyyou_layout_toast"), null);
        }

        return this.view;
    }

    public BaseToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getDuration() {
        return this.duration;
    }

    public BaseToast setGravityAndOffset(int gravity, int xOffset, int yOffset) {
        this.gravity = gravity;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        return this;
    }

    public int getGravity() {
        return this.gravity;
    }

    public int getXOffset() {
        return this.xOffset;
    }

    public int getYOffset() {
        return this.yOffset;
    }

    public int getPriority() {
        return this.priority;
    }

    long getShowTime() {
        return this.showTime;
    }

    BaseToast setShowTime(long showTime) {
        this.showTime = showTime;
        return this;
    }

    boolean isViewVisible() {
        // View.isShown also requires the view to be attached and all its ancestors to be visible.
        return this.showing && this.view != null && this.view.isShown();
    }

    public static boolean isShowLimitReached() {
        return showCount >= 5L;
    }

    public BaseToast copy() {
        BaseToast newToast = null;

        try {
            // super.clone reaches Object.clone, so clone calling copy does not recurse; the copy
            // shares this toast's View and Context objects.
            newToast = (BaseToast)super.clone();
            newToast.context = this.context;
            newToast.view = this.view;
            newToast.duration = this.duration;
            newToast.animations = this.animations;
            newToast.gravity = this.gravity;
            newToast.height = this.height;
            newToast.width = this.width;
            newToast.xOffset = this.xOffset;
            newToast.yOffset = this.yOffset;
            newToast.priority = this.priority;
        } catch (CloneNotSupportedException e) {
            // If cloning fails, the method returns null.
            e.printStackTrace();
        }

        return newToast;
    }

    @Override
    public ToastDialog setGravity(int gravity, int xOffset, int yOffset) {
        return this.setGravityAndOffset(gravity, xOffset, yOffset);
    }

    @Override
    public ToastDialog setView(View view) {
        return this.setContentView(view);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

}
