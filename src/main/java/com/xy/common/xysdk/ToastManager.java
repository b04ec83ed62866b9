/*
 * Keeps a priority queue of copied window toasts and adds them one by one to their WindowManager.
 * Every change to the queue and to current runs on the main looper through posted runnables, so
 * enqueue and the cancel calls may come from any thread. A delayed hideCurrent removes the shown
 * toast after its duration and then shows the next.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

/**
 * Shows window toasts one at a time on the main thread: the highest priority first, then in the
 * order they came. A window toast the system refuses (bad token) counts towards
 * BaseToast.isShowLimitReached and is shown again inside its Activity when it has one.
 */
class ToastManager {
    private static final ToastManager instance = new ToastManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PriorityQueue<BaseToast> queue = new PriorityQueue<>(8, new Comparator<BaseToast>() {
        @Override
        public int compare(BaseToast a, BaseToast b) {
            // Higher priority comes first (b minus a), then the earlier showTime. E.g. priorities
            // 2 and 1 put the 2 first, and two 1s keep their enqueue order.
            return a.getPriority() != b.getPriority() ? b.getPriority() - a.getPriority()
                    : Long.compare(a.getShowTime(), b.getShowTime());
        }
    });
    private BaseToast current;
    private final Runnable hideCurrent = new Runnable() {
        @Override
        public void run() {
            hide();
            showNext();
        }
    };

    static ToastManager getInstance() {
        return instance;
    }

    void enqueue(BaseToast toast) {
        final BaseToast copy = toast.copy();
        // A null copy is dropped without posting anything.
        if (copy == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The time is stamped at insertion on the main thread, and it orders toasts of
                // equal priority.
                queue.add(copy.setShowTime(System.nanoTime()));
                // Starts showing only when nothing is on screen; otherwise the toast waits for
                // hideCurrent.
                if (current == null) {
                    showNext();
                }
            }
        });
    }

    void cancelAll() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                queue.clear();
                hide();
            }
        });
    }

    void cancelForActivity(final Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removes through the iterator, because removing from the queue inside a for-each
                // loop would throw.
                for (Iterator<BaseToast> it = queue.iterator(); it.hasNext(); ) {
                    if (it.next().getContext() == activity) {
                        it.remove();
                    }
                }
                // Hides the current toast only when it belongs to that Activity; another
                // Activity's toast keeps its timer.
                if (current != null && current.getContext() == activity) {
                    hide();
                    showNext();
                }
            }
        });
    }

    private void showNext() {
        BaseToast toast = queue.poll();
        if (toast == null) {
            return;
        }
        WindowManager wm = toast.getWindowManager();
        View view = toast.getCachedView();
        // A toast without a window manager or view is skipped and the next one tried; the
        // recursion ends when the queue is empty.
        if (wm == null || view == null) {
            showNext();
            return;
        }
        // A view can have only one parent, so it is detached before being added to the window
        // again.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        try {
            wm.addView(view, toast.createLayoutParams());
        } catch (WindowManager.BadTokenException e) {
            if (!(toast instanceof ActivityToast)) {
                BaseToast.showCount++;
                if (toast.getContext() instanceof Activity) {
                    new ActivityToast(toast.getContext()).setContentView(view).setDuration(toast.getDuration())
                            .setGravityAndOffset(toast.getGravity(), toast.getXOffset(), toast.getYOffset()).show();
                }
            }
            showNext();
            return;
        }
        toast.showing = true;
        current = toast;
        // The duration is used directly as the delay in milliseconds.
        handler.postDelayed(hideCurrent, toast.getDuration());
    }

    private void hide() {
        // Removing the pending timer first keeps it from hiding the next toast early.
        handler.removeCallbacks(hideCurrent);
        BaseToast toast = current;
        current = null;
        if (toast == null) {
            return;
        }
        toast.showing = false;
        // Removing a view whose window is already gone can throw; that is only logged.
        try {
            toast.getWindowManager().removeViewImmediate(toast.getCachedView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
