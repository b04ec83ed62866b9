// Stand-in for the payment service (the cashier an order is paid at). It takes no payment: every
// order is answered unpaid. Only a test's own call to setAnswerPaid(true) makes it answer paid.
package com.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class PayService {

    public interface PayListener {
        void onResult(boolean paid, String msg);
    }

    private static boolean answerPaid;

    private PayService() {
    }

    /** For tests only. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Answers the order on the main thread, as the service's own page would when closed. */
    public static void pay(Activity activity, String orderId, String productName, String price, final PayListener listener) {
        final boolean paid = answerPaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(paid, paid ? "支付成功" : "未支付");
            }
        });
    }
}
