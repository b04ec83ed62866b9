/*
 * Hosts a captcha web view in a fixed 300 by 200 dp dialog that back presses and outside taps
 * cannot dismiss. Callers set the app id and config with setConfig, and optionally a listener with
 * setListener, before the first show. onCreate inflates the layout and immediately starts loading
 * the captcha with those values. Without a listener, events are only logged. When the window
 * detaches, the captcha view is destroyed on the main thread.
 */
package com.xy.common.xysdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dingxiang.mobile.captcha.DXCaptchaEvent;
import com.dingxiang.mobile.captcha.DXCaptchaListener;
import com.dingxiang.mobile.captcha.DXCaptchaView;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码弹窗
 */

public class CaptchaDialog extends Dialog {

    private final Context context;
    private View dialogView;
    private HashMap<String, Object> config;
    private String appId;
    private int gravity = Gravity.BOTTOM;
    DXCaptchaListener captchaListener;

    DXCaptchaView captchaView;

    /**
     * 构造
     */
    public CaptchaDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogView = LayoutInflater.from(getContext()).inflate(ResUtil.getIdentifier(getContext(), "layout", "dialog_captcha"), null);
        setContentView(dialogView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window keeps this fixed size regardless of orientation.
        getWindow().setLayout(DensityUtils.dip2px(context, 300), DensityUtils.dip2px(context, 200));
        setCanceledOnTouchOutside(false);
        // Neither back nor outside taps close the dialog, so it stays until code dismisses it.
        setCancelable(false);
        captchaView = dialogView.findViewById(ResUtil.getIdentifier(dialogView.getContext(), "id", "xyyou_dxVCodeView"));
        loadCaptcha();
    }

    public void setConfig(String appId, HashMap<String, Object> config) {
        this.appId = appId;
        this.config = config;
    }

    /**
     * 验证码初始化
     */
    private void loadCaptcha() {
        // appId and config must already be set: config is dereferenced on the next line, so a
        // missing setConfig call throws NullPointerException.
        captchaView.init(appId);
        Log.e("DXCaptcha" , "config:" + config.toString());
        captchaView.initConfig(config);

        // 创建一个临时 WebView，恢复 WebView 计时器后立即销毁
        WebView temp = new WebView(getContext());
        // resumeTimers applies to every WebView in the process, not only temp, so timers paused
        // elsewhere run again for the captcha page after temp is destroyed.
        temp.resumeTimers();
        temp.destroy();

        captchaView.setWebViewClient(new WebViewClient());
        // A listener from setListener takes priority; it has to be set before the first show,
        // because onCreate runs only once per dialog.
        if (captchaListener != null) {
            captchaView.startToLoad(captchaListener);
        } else {
            captchaView.startToLoad(new DXCaptchaListener() {
                /**
                 * 验签结果回调
                 */
                @Override
                public void handleEvent(WebView webView, DXCaptchaEvent captchaEvent, Map data) {
                    Log.e("DXCaptcha" , "DXCaptchaEvent :" + captchaEvent);
                    switch (captchaEvent) {
                        // Only success is handled, by logging the token from the event data; all
                        // other events fall through untouched.
                        case DXCAPTCHA_SUCCESS:
                            Log.e("DXCaptcha" , "token :" + data.get("token"));
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onDetachedFromWindow() {
        Log.e("DXCaptcha" , "onDetachedFromWindow");

        //在主线程执行销毁验证码操作
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting defers destroy until this method and the superclass detach have returned, even
        // when already on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                captchaView.destroy();
            }
        });

        super.onDetachedFromWindow();
    }

    public void setListener(DXCaptchaListener captchaListener) {
        this.captchaListener = captchaListener;
    }
}
