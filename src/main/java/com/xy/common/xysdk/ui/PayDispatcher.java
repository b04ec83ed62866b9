package com.xy.common.xysdk.ui;

import android.app.Activity;

import com.xy.common.xysdk.PayOrder;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToastUtil;

/**
 * Goes on with the payment that waited for real-name verification.
 */
public class PayDispatcher {

    private static PayDispatcher instance;

    public static PayDispatcher getInstance() {
        if (instance == null) {
            instance = new PayDispatcher();
        }
        return instance;
    }

    /** A verified user without limits pays on; otherwise the payment ends with the verdict's tip. */
    public void handlePay(PayOrder verdict, Activity payActivity) {
        // This runs before the null check, so it runs even when there is no pay screen.
        StringUtils.init();
        if (payActivity == null) {
            return;
        }
        // Only status "0" passes. A play or time limit equal to 1 ends the payment, and any other
        // limit value lets it through.
        if ("0".equals(verdict.status) && verdict.playLimit != 1 && verdict.timeLimit != 1) {
            // Set before the pay frame is shown.
            StringUtils.isbang = "1";
            XYPayDialogActivity.showPayFrame();
        } else {
            ToastUtil.showToast(payActivity, verdict.tip, 2);
            payActivity.finish();
        }
    }
}
