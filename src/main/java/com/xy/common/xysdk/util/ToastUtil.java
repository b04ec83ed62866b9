/*
 * Shows short messages in a ToastDialog from DialogManager and wraps DialogManager's loading
 * indicator. The full showToast puts the text into the view with id tv_content, found through
 * ResUtil, then applies gravity and offsets. The shorter overloads pass bottom-centre gravity with
 * a y offset of 100.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.xy.common.xysdk.DialogManager;
import com.xy.common.xysdk.ToastDialog;

/**
 * @desc Toast工具类
 */

public class ToastUtil {

    public static void showToast(Context context, String msg, int gravity, int xOffset, int yOffset) {
        // A null context or a null message shows nothing.
        if (context == null)
            return;
        if (msg == null)
            return;
        ToastDialog toastDialog = DialogManager.createToast(context);
        TextView tvContent = toastDialog.getView().findViewById(ResUtil.getIdentifier(context,"id","tv_content"));
        // If the layout has no tv_content view, the dialog is still shown, just without the
        // message text.
        if (tvContent != null)
            tvContent.setText(msg);
        toastDialog.setGravity(gravity, xOffset, yOffset).show();
    }

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
    }

    /**
     * level tells a prompt (1), an error (2) and a success (3) apart; all three show as the
     * same toast.
     */
    public static void showToast(Context context, String msg, int level) {
        showToast(context, msg);
    }

    public static void showNetworkError(Context context){
        // The fixed Chinese text asks the user to check the network connection.
        ToastUtil.showToast(context,"网络异常，请检查网络连接");
    }

    public static void showLoading(Activity act) {
        DialogManager.showLoading(act);
    }

    public static void dismissLoading() {
        DialogManager.dismissLoading();
    }
}
