package com.xy.common.xysdk.ui;

/**
 * The result of XYPayCenter.startPayDialog: the order id when paid, else the reason.
 */
public interface XYPayCallback {
    /**
     * orderId is the dialog's order id: order, or mobamiOrderId when order is empty.
     */
    void onPayComplete(String orderId);

    /**
     * msg is the server's message, the payment service's text or a cancel text.
     */
    void onPayError(String msg);
}
