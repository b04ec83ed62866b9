/*
 * Picks a toast implementation for a context and keeps a single loading spinner. Window-drawn
 * toasts are used only when notifications are disabled and neither SystemToast nor ToastHelper
 * asks for the system toast.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.kaopiz.kprogresshud.KProgressHUD;

public class DialogManager {
    private static KProgressHUD loading;

    public DialogManager() {
    }

    public static ToastDialog createToast(Context context) {
        // A null context yields no toast, so callers must handle null.
        if (context == null) {
            return null;
        } else {
            // 通知权限关闭且不走系统 Toast 时，改用窗口方式显示
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()
                    && !SystemToast.isPreferred()
                    && !ToastHelper.isSystemToastRequired()) {
                // An Activity context switches to ActivityToast only once the shared show count
                // has reached its limit.
                return context instanceof Activity && BaseToast.isShowLimitReached() ? new ActivityToast(context) : new BaseToast(context);
            }

            return new SystemToast(context);
        }
    }

    public static void cancelAll() {
        BaseToast.cancelAll();
        SystemToast.cancelAll();
    }

    public static void cancelForActivity(Activity activity) {
        BaseToast.cancelForActivity(activity);
    }

    /**
     * One loading spinner at a time, over the given activity.
     */
    public static void showLoading(Activity activity) {
        // Dismissing first keeps only one spinner at a time; the user cannot cancel it.
        dismissLoading();
        loading = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .show();
    }

    public static void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
