// Stand-in for the DingXiang captcha SDK's event kinds: only the success the code handles.
package com.dingxiang.mobile.captcha;

public enum DXCaptchaEvent {
    DXCAPTCHA_SUCCESS
}
