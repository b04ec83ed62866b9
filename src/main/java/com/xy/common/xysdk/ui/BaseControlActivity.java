package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dingxiang.mobile.captcha.DXCaptchaEvent;
import com.dingxiang.mobile.captcha.DXCaptchaListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.CaptchaDialog;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.a.MessageCallback;
import com.xy.common.xysdk.a.StatusCallback;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToastUtil;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有SDK界面的基类
 * Shows the shared loading spinner, sends SMS codes, runs the second verification a server reply
 * asks for (status not "0") and closes itself on the "activity_control" broadcast.
 */
public class BaseControlActivity extends Activity {

    /** Status of a reply that asks for the token-app code (XYDynamicPaswActivity). */
    public static final int STATUS_DYNAMIC_CODE = 4;
    /** Statuses that ask for real-name verification: 2 required, 3 optional. */
    public static final int STATUS_REALNAME = 2, STATUS_REALNAME_OPTIONAL = 3;

    /** The slider captcha of a pending second verification. */
    public CaptchaDialog captchaDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two must stay paired.
     */
    private ActivityControlReceiver controlReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controlReceiver = new ActivityControlReceiver(this);
        IntentFilter filter = new IntentFilter("activity_control");
        // From Android 13 the exported flag is passed; NOT_EXPORTED takes only this app's own
        // broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(controlReceiver);
        // Dismissed so its window does not outlive the finished activity.
        if (captchaDialog != null && captchaDialog.isShowing()) {
            captchaDialog.dismiss();
        }
        super.onDestroy();
    }

    public void initDatas() {
    }

    public void setListeners() {
    }

    public void showLoading() {
        ToastUtil.showLoading(this);
    }

    public void dismissLoading() {
        ToastUtil.dismissLoading();
    }

    /**
     * Asks the server to send an SMS code. cb.onError(verifyId) means the code was sent (after a
     * second verification when the reply asks for one); cb.onComplete() means it was not.
     */
    public void sendMobileCode(String account, String mobile, int type, String code, String verifyId,
                               String uid, String token, final StatusCallback cb) {
        showLoading();
        // StringBuilder writes a null argument as the text "null".
        StringBuilder params = new StringBuilder()
                .append("account=").append(account)
                .append("&mobile=").append(mobile)
                .append("&type=").append(type)
                .append("&code=").append(code)
                .append("&verifyId=").append(verifyId)
                .append("&uid=").append(uid)
                .append("&token=").append(token)
                .append("&bd_vid=").append(StringUtils.bdVid)
                .append("&design_id=").append(StringUtils.desginId);
        Soul.loopGet(StringUtils.AESencryption(this, params, "https://api.gamesdk.example/sdkv2/account/sendMobileCode"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        dismissLoading();
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        // On a failed reply the code was not sent: a toast with the server
                        // message, then onComplete.
                        if (!resp.isSuccess()) {
                            ToastUtil.showToast(BaseControlActivity.this, resp.msg, 2);
                            cb.onComplete();
                            return;
                        }
                        XY2BindPhone sent = new Gson().fromJson(StringUtils.AESdecrypt(resp.result.data, resp.result.key), XY2BindPhone.class);
                        ToastUtil.showToast(BaseControlActivity.this, resp.msg, 3);
                        // "0" needs no second verification, and the verifyId is passed straight
                        // on.
                        if (TextUtils.equals(sent.status, "0")) {
                            cb.onError(sent.verifyId);
                        } else {
                            // Any other status goes to the second verification; it must be numeric
                            // for parseInt.
                            showCode(Integer.parseInt(sent.status), type, sent.verifyId, cb);
                        }
                    }
                });
    }

    /**
     * Second verification of a login ("0") or register ("1") reply: cb.onFailure(verifyId) when
     * it passed, cb.onCancel() when the user gave up.
     */
    public void showCode(int status, String flag, int type, String verifyId, final MessageCallback cb) {
        // Maps onto the MessageCallback: passed becomes onFailure(verifyId), gave up becomes
        // onCancel.
        showCode(status, type, verifyId, new StatusCallback() {
            @Override
            public void onError(String passedId) {
                cb.onFailure(passedId);
            }

            @Override
            public void onComplete() {
                cb.onCancel();
            }
        });
    }

    /**
     * Second verification for a reply whose status is not "0": the token-app code, real-name
     * verification, or else the slider captcha. cb.onError(verifyId) when it passed,
     * cb.onComplete() when the user gave up.
     */
    public void showCode(int status, int type, final String verifyId, final StatusCallback cb) {
        // The screens opened here report back through StringUtils.loginCallBack.
        StringUtils.loginCallBack = new StringUtils.LoginCallBack() {
            @Override
            public void onResult(String code) {
                // The code is ignored and the original verifyId goes on. onResult, relogin and
                // onError all mean passed; onClose and onComplete mean gave up.
                cb.onError(verifyId);
            }

            @Override
            public void onClose() {
                cb.onComplete();
            }

            @Override
            public void relogin(String code) {
                cb.onError(verifyId);
            }

            @Override
            public void onComplete() {
                cb.onComplete();
            }

            @Override
            public void onError(String msg) {
                cb.onError(verifyId);
            }
        };
        // The callback is static, so a second showCode replaces the first one's callback.
        if (status == STATUS_DYNAMIC_CODE) {
            // The token-app screen reads verifyId from XYSdk.userInfo; without user info it is not
            // stored.
            if (XYSdk.userInfo != null) {
                XYSdk.userInfo.verifyId = verifyId;
            }
            startActivity(new Intent(this, XYDynamicPaswActivity.class));
        } else if (status == STATUS_REALNAME || status == STATUS_REALNAME_OPTIONAL) {
            // Status 3 leaves antiAddictionType as it was.
            if (status == STATUS_REALNAME) {
                // Required at login: the real-name screen finishes the login, or shows the limits of its verdict.
                StringUtils.antiAddictionType = 2;
            }
            startActivity(new Intent(this, XYRealNameActivity.class));
        } else {
            // Every other status, including unknown ones, gets the slider captcha.
            captchaDialog = new CaptchaDialog(this);
            // Without a config the captcha gets an empty app id.
            captchaDialog.setConfig(XYSdk.config == null ? "" : XYSdk.config.dingxiangappid, new HashMap<String, Object>());
            captchaDialog.setListener(new DXCaptchaListener() {
                @Override
                public void handleEvent(WebView webView, DXCaptchaEvent event, Map data) {
                    // Only success acts; other events leave the dialog open and cb is not called.
                    if (event == DXCaptchaEvent.DXCAPTCHA_SUCCESS) {
                        captchaDialog.dismiss();
                        cb.onError(verifyId);
                    }
                }
            });
            captchaDialog.show();
        }
    }
}
