// Stand-in for the DingXiang slider-captcha view (a web service that is not part of this build):
// it shows a plain prompt, and one tap completes the check. The listener then gets
// DXCAPTCHA_SUCCESS with data "token" = "dx-token-<appId>-<time in ms>". A test drives it with
// performClick().
package com.dingxiang.mobile.captcha;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class DXCaptchaView extends WebView {
    private String appId;
    private DXCaptchaListener listener;

    public DXCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(String appId) {
        this.appId = appId;
    }

    /**
     * Ignored here; the real view applies these settings to its captcha.
     */
    public void initConfig(Map<String, Object> config) {
    }

    public void startToLoad(DXCaptchaListener listener) {
        this.listener = listener;
        loadDataWithBaseURL(null, "<html><body style=\"text-align:center;padding-top:60px;font-size:18px\">"
                + "点击完成验证</body></html>", "text/html", "utf-8", null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) {
            DXCaptchaListener l = listener;
            listener = null;
            Map<String, String> data = new HashMap<>();
            data.put("token", "dx-token-" + appId + "-" + System.currentTimeMillis());
            l.handleEvent(this, DXCaptchaEvent.DXCAPTCHA_SUCCESS, data);
        }
        return true;
    }
}
