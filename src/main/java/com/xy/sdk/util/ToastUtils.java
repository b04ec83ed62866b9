/*
 * Shows short messages through the SDK's ToastDialog. A null context or null text makes showToast
 * return without showing anything. cancelToast delegates to DialogManager.cancelAll.
 */
package com.xy.sdk.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.xy.common.xysdk.DialogManager;
import com.xy.common.xysdk.ToastDialog;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        if (context == null) {
            return;
        }

        if (text == null) {
            return;
        }


        ToastDialog toast = DialogManager.createToast(context);
        // The view id "tv_content" is resolved by name at runtime; if it is missing, the text is
        // not set but the toast still shows.
        TextView textView = toast.getView().findViewById(context.getResources().getIdentifier("tv_content", "id", context.getPackageName()));

        if (textView != null) {
            textView.setText(text);
        }


        // Placed at bottom center with offsets 0 and 200.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 200)
                .show();
    }

    public static void cancelToast() {
        DialogManager.cancelAll();
    }
}
