/*
 * Holds one window's layout parameters and view and puts the view on screen through the system
 * WindowManager. The setters fill a single LayoutParams object, show() adds the view with it, the
 * update methods change position or alpha, and dismiss() removes the view. Subclasses choose only
 * the window type. setView must come before setClickListener and show, since both use the stored
 * view.
 */
package com.ys.floatingitem;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

/**
 * The window that holds a float item's view. Positions and alpha set before show() or after
 * dismiss() are only kept, not applied.
 */
public abstract class FloatView {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private View view;
    private boolean added;

    FloatView(Context context, int type) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params.type = type;
        params.format = PixelFormat.RGBA_8888;
        // The window takes no key focus, lets touches outside it reach the windows behind, and may
        // extend past the screen edges.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    void setSize(int width, int height) {
        params.width = width;
        params.height = height;
    }

    void setGravity(int gravity, int x, int y) {
        params.gravity = gravity;
        params.x = x;
        params.y = y;
    }

    void setView(View view) {
        this.view = view;
    }

    void setClickListener(View.OnClickListener listener) {
        if (listener != null) {
            view.setOnClickListener(listener);
        }
    }

    void show() {
        windowManager.addView(view, params);
        added = true;
    }

    void dismiss() {
        // The added flag makes a dismiss before show, or a second dismiss, do nothing.
        if (added) {
            windowManager.removeViewImmediate(view);
            added = false;
        }
    }

    void updateX(int x) {
        params.x = x;
        update();
    }

    void updateY(int y) {
        params.y = y;
        update();
    }

    void updateXY(int x, int y) {
        params.x = x;
        params.y = y;
        update();
    }

    void updateAlpha(float alpha) {
        params.alpha = alpha;
        update();
    }

    int getX() {
        return params.x;
    }

    int getY() {
        return params.y;
    }

    private void update() {
        // Until the view is added, new values only wait in params and are applied at the next
        // show.
        if (added) {
            windowManager.updateViewLayout(view, params);
        }
    }
}
