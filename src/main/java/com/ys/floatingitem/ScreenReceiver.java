package com.ys.floatingitem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers itself on the item's context. Screen off hides the item; the unlocked screen shows it
 * again if the app wants it shown (window state 1); closing the system dialogs (home key) asks the
 * item to check whether it stays.
 */
public class ScreenReceiver extends BroadcastReceiver {
    private final EventCallback callback;
    /**
     * It starts at 0, so until setWindowState(1) is called an unlock shows nothing.
     */
    private int windowState;

    ScreenReceiver(Context context, IntentFilter filter, int flags, EventCallback callback) {
        this.callback = callback;
        // The exported or not-exported flags take effect from API 33, so below that the
        // two-argument form is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, flags);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    /**
     * 1 when the app has shown the item, 0 when it has hidden it.
     */
    void setWindowState(int windowState) {
        this.windowState = windowState;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // Screen off hides the item regardless of windowState. Only the unlock path checks it.
            callback.onHide();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // ACTION_USER_PRESENT arrives after unlock, not on screen on, so a lit lock screen
            // shows no item.
            if (windowState == 1) {
                callback.onShow();
            }
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            callback.onCheck();
        }
    }
}
