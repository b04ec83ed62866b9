package com.ys.floatingitem;

/**
 * Screen events that ScreenReceiver hands to its float item.
 */
public interface EventCallback {

    void onShow();

    void onHide();

    /**
     * Sent when the system dialogs close, and the item decides whether it stays.
     */
    void onCheck();
}
