/*
 * Asks the signed-in user for a dynamic code from the token app and submits it to finish a secure
 * login. The views are bound in init and styled in initDatas, and setListeners wires them; each
 * step calls the next. The get-code button opens the token app if it is installed, and otherwise
 * hands off to XYLoginCenter to offer a download. The ok button sends the account, uid, token,
 * entered code and verifyId through an AES-encrypted GET. The decrypted reply updates the shared
 * XYSdk.userInfo: status "0" ends the screen, and any other status starts a further check through
 * showCode with the new verifyId.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.DownloadTask;
import com.xy.common.xysdk.BitmapLoader;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.LoginData;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.a.StatusCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.sdk.util.AppUtils;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * 动态校验
 */
public class XYDynamicPaswActivity extends BaseControlActivity {

    /**
     * Supplies the code the user typed; it is read once per submit into the code field.
     */
    private XY_CodeView codeView;
    private LinearLayout backgroundLinearLayout;
    private RelativeLayout backgroundLayout;
    private TextView titleView;
    private TextView accountView;
    private Button getPasswordButton;
    private Button okButton;
    private TextView promptView;
    private ImageView backImage;
    private ImageView closeImage;

    /**
     * Set to this activity in init and used as the context for toasts and app checks, including
     * inside network callbacks.
     */
    private Context context;
    /**
     * 输入的验证码
     **/
    private String code;
    /**
     * Created on the first granted permission result and then kept, so later grants restart the
     * same task instead of building a new one.
     */
    private DownloadTask downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout, like every view id below, is resolved by name at runtime through ResUtil, so
        // these names must match the resources shipped with the SDK.
        setContentView(ResUtil.getIdentifier(this, "layout", "activity_dynamic_pasw"));
        init();
    }

    private void init() {
        // Views must be bound before initDatas runs, because it styles them and then calls
        // setListeners, which attaches handlers to the same fields.
        context = this;

        backgroundLinearLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_lly_xydynamic_bg"));
        backgroundLayout = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_rl_xydynamic_bg"));
        promptView = findViewById(ResUtil.getIdentifier(this, "id", "tv_prompt"));
        codeView=findViewById(ResUtil.getIdentifier(this,"id","xyyou_verification_codeview"));
        titleView = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_tv_title"));
        accountView = findViewById(ResUtil.getIdentifier(this, "id", "tv_account"));
        getPasswordButton = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_bt_get_pasw"));
        okButton = findViewById(ResUtil.getIdentifier(this, "id", "bt_ok"));
        backImage = findViewById(ResUtil.getIdentifier(this, "id", "iv_query_back"));
        closeImage = findViewById(ResUtil.getIdentifier(this, "id", "xyyou_iv_close"));

        initDatas();
    }

    @Override
    public void initDatas() {
        ViewStyleUtils.setBackgroundImage(this, backgroundLinearLayout,
                XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight,
                "xyyou2_bigdialogbackground.png");
        backgroundLayout.setBackground(
                ViewStyleUtils.createRoundDrawable(this, backgroundLayout,
                        XYTheme.UIWidth, XYTheme.UIHeight,
                        XYTheme.backgroundColor, XYTheme.UIRadius));
        getPasswordButton.setBackground(
                ViewStyleUtils.createStrokeBackground(this, getPasswordButton,
                        60, 20, 1, XYTheme.mainColor,
                        XYTheme.transparent, 2.0F, 2.0F, 2.0F, 2.0F));
        ViewStyleUtils.setTextStyle(getPasswordButton, XYTheme.buttonSize, XYTheme.mainColor);
        //actionBar标题
        titleView.setText(getString(ResUtil.getIdentifier(this, "string", "xyyou_dynamic_code")));
        backImage.setImageBitmap(BitmapLoader.loadBitmap(this, "xyyou2_gray_back.png"));
        backImage.setVisibility(View.VISIBLE);
        // Only the back arrow is offered in the title bar and the close icon is hidden, so leaving
        // goes through the back handler and its callback.
        closeImage.setVisibility(View.GONE);
        ViewStyleUtils.setTextStyle(titleView, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(promptView, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(accountView, XYTheme.buttonSize, XYTheme.primaryColor);
        okButton.setBackground(
                ViewStyleUtils.createRoundDrawable(this, okButton,
                        XYTheme.buttonWidth, XYTheme.buttonHeight,
                        XYTheme.mainColor, XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.buttonColor);
        // Only this label checks userInfo for null; onGetCodeClick and submitVerifyCode read its
        // fields directly and need it set before they run.
        if (XYSdk.userInfo != null)
            accountView.setText("当前帐号：" + XYSdk
                    .userInfo.account);
        setListeners();
    }

    @Override
    public void setListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports completion to the shared login callback before closing, so the caller
                // learns the user left without verifying.
                StringUtils.loginCallBack.onComplete();
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitVerifyCode();
            }
        });
        getPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetCodeClick();
            }
        });
    }

    /**
     * 调用令牌
     */
    public void onGetCodeClick() {
        // The token app is found by package name. When it is missing, the user is sent to the
        // download prompt, and the click event is logged only when the app launches.
        if (AppUtils.isAppInstalled(context, "com.xy.mobiletoken")) {
            AppUtils.launchApp(this, "com.xy.mobiletoken");
            //事件点击
            StringUtils.openisclick(context, "1", XYSdk.userInfo.id, "CodeClick", "1");
        } else {
            //请先安装应用
            XYLoginCenter.instance().showTokenAppDownload(this);
        }
    }

    public void submitVerifyCode() {
        // The code is kept in the field as well as sent; an empty or partial code is sent as is,
        // since nothing here checks its length.
        code = codeView.getCodeText();
        // Values are joined raw into one query string, and AESencryption turns it and the endpoint
        // address into the request that Soul.loopGet sends.
        String params = "account=" + XYSdk.userInfo.account +
                "&uid=" + XYSdk.userInfo.id +
                "&password=" + XYSdk.userInfo.token +
                "&code=" + code +
                "&bd_vid=" + StringUtils.bdVid +
                "&design_id=" + StringUtils.desginId +
                "&verifyId=" + XYSdk.userInfo.verifyId;

        //提交验证码，验证，登录
        Soul.loopGet(StringUtils.AESencryption(this, new StringBuilder(params),
                "https://www.sdk.example/sdkv2/account/secureLogin"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {

                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> bean = response.body();
                        // A failed response only shows the server message and leaves userInfo
                        // untouched, so the user can retry with another code.
                        if (!response.body().isSuccess()) {
                            //提交失败
                            ToastUtil.showToast(context, response.body().msg, 2);
                        } else {
                            // The payload is decrypted with the key that came in the same
                            // response, then parsed as LoginData.
                            String res = StringUtils.AESdecrypt(
                                    bean.result.data,
                                    bean.result.key);

                            LoginData loginData = new Gson().fromJson(res, LoginData.class);

                            //验证成功用于校验的参数
                            XYSdk.userInfo.token = loginData.token;
                            // token and status are written into the shared userInfo before
                            // branching, so later requests use the new token whatever the status.
                            XYSdk.userInfo.status = loginData.status;
                            //提交成功
                            ToastUtil.showToast(context, response.body().msg, 3);
                            // Any status other than "0" means another check is needed: the
                            // returned verifyId is saved for the next request and showCode is
                            // started with empty callbacks, so its outcome is not handled here.
                            if (!loginData.status.equals("0")) {
                                //验证id
                                XYSdk.userInfo.verifyId = loginData.verifyId;
                                //查询状态
                                showCode(Integer.valueOf(loginData.status), 0, loginData.verifyId, new StatusCallback() {
                                    @Override
                                    public void onComplete() {
                                    }

                                    @Override
                                    public void onError(String msg) {

                                    }
                                });
                            } else {
                                // Status "0" closes the screen and passes the status string to the
                                // shared login callback.
                                finish();
                                //登录成功
                                StringUtils.loginCallBack.onError(loginData.status);
                            }
                            // Runs after either status branch, but only for a successful response.
                            onFinish();
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Download is attempted once the READ permission set is granted; otherwise a failure
        // toast is shown.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //所需附加权限为READ
        if (!StringUtils.lacksPermissions(this, StringUtils.permissionsREAD)) {
            // The task is built once with the shared download address and file checksum; a repeat
            // grant reuses it.
            if (downloadTask == null)
                //开启下载
                downloadTask = new DownloadTask(this, StringUtils.downloadUrl, "安全令牌", "", StringUtils.fileMd5);
            // start is called on every grant, including a repeat grant after the task already
            // exists.
            downloadTask.start();
        } else {
            //授权失败
            ToastUtil.showToast(context, "授权失败", 2);
        }
    }
}
