/*
 * A JsonCallback that reports failures in the UI. onError shows a network-error toast and, when
 * the context is a BaseControlActivity, dismisses its loading dialog. onSuccess does nothing here,
 * so results are handled only where it is overridden.
 */
package com.xy.common.xysdk.network;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.ui.BaseControlActivity;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

public class XYJsonCallback<T> extends JsonCallback<T> {

    //上下文，用于显示提示与关闭加载框
    private Context context;

    public XYJsonCallback(TypeToken<T> typeToken, Context context) {
        super(typeToken);
        this.context = context;
    }

    @Override
    public void onError(Response<T> response) {
        // The parent's handling runs first; a null context skips both the toast and the dialog
        // step.
        super.onError(response);
        if(context!=null) {
            ToastUtil.showToast(context, "网络异常，请检查网络连接", 2);
            if(context instanceof BaseControlActivity)
                ((BaseControlActivity)context).dismissLoading();
        }
    }

    @Override
    public void onSuccess(Response<T> response) {

    }
}
