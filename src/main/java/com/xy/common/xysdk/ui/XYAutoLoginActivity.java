/*
 * Runs automatic login for the most recently used saved account, then hands the session to
 * XYLoginCenter. onCreate styles the screen and loads the saved accounts from AccountDao, newest
 * first. It then sends either an account-and-password request or a mobile-and-token request. A
 * successful reply is decrypted into the shared XYSdk.userInfo, followed by an optional
 * verification step. The account is then saved again with a fresh login time, and a delayed
 * handler message finishes the login. The switch button cancels that pending message and opens the
 * account-change screen instead.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.a.MessageCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountDao;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能：自动登录的Activity
 *
 */
public class XYAutoLoginActivity extends BaseControlActivity {

    private RelativeLayout mainLayout;
    private TextView accountText;
    private TextView loggingInText;
    private TextView switchButton;
    private View backgroundView;//背景view

    /**
     * Receives the delayed message 0 posted by recordAccountAndEnter. It reports the platform
     * login and then completes it, both from whatever XYSdk.userInfo holds when the message fires.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            XYLoginCenter.instance().reportPlatformLogin(XYAutoLoginActivity.this, XYSdk.userInfo);
            XYLoginCenter.instance().handleLoginSuccess(XYAutoLoginActivity.this, XYSdk.userInfo);
            return false;
        }
    });

    /**
     * The order matters: findViews must fill the view fields before showLastAccount styles them,
     * and showLastAccount may start a request right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getIdentifier(this, "layout", "activity_xyauto_login"));
        findViews();
        showLastAccount();
        setupSwitchButton();
    }

    /**
     * Switching accounts tears down any open verification dialog and removes a pending message 0.
     * Without that, the two-second delayed login could still complete after the user chose another
     * account.
     */
    private void setupSwitchButton() {
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                try {
                    //切换账号登录取消弹窗
                    if (null != XYAutoLoginActivity.this.captchaDialog && XYAutoLoginActivity.this.captchaDialog.isShowing()) {
                        XYAutoLoginActivity.this.captchaDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Drops the delayed finish-login message from recordAccountAndEnter so the
                // auto-login cannot complete behind the change-account screen.
                handler.removeMessages(0);
                startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                dismissLoading();
                // Finishing here makes isFinishing() true, so a login reply that arrives later is
                // ignored by the onSuccess guards.
                finish();
            }
        });
    }

    /**
     * Applies the theme to the views, then picks the most recently used saved account and starts
     * its login. When the list is null or empty, only the styling is applied and no request is
     * sent.
     */
    private void showLastAccount() {
        ViewStyleUtils.setBackgroundImage(this, backgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        mainLayout.setBackground(ViewStyleUtils.createRoundDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(accountText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(loggingInText, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(switchButton, XYTheme.buttonSize, XYTheme.secondaryColor);
        List<AccountRecord> accounts = new AccountDao(this).loadAccounts();
        if (accounts != null && accounts.size() > 0) {
            // newest login first
            Collections.sort(accounts, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    // The raw Comparator receives Objects, so each one is cast to AccountRecord
                    // before the login times are compared.
                    return compareByLoginTime((AccountRecord) o1, (AccountRecord) o2);
                }

                // Sorts in descending order of login time. For times 200 and 100 it returns -1, so
                // the record with 200 goes first. Equal times return 0 and keep no particular
                // order.
                public int compareByLoginTime(AccountRecord first, AccountRecord second) {
                    if (first.getLoginTime() > second.getLoginTime()) {
                        return -1;
                    }
                    if (first.getLoginTime().longValue() == second.getLoginTime().longValue()) {
                        return 0;
                    }
                    return 1;
                }
            });
            // After the sort, index 0 is the account with the latest login time.
            AccountRecord userAccountRecord = accounts.get(0);
            String account_text;
            // An empty type or type "0" marks an account-and-password record, whose name is shown
            // as stored. Any other type is shown through StringUtils.getPhone.
            if (TextUtils.isEmpty(userAccountRecord.getType())||TextUtils.equals(userAccountRecord.getType(),"0")){
                account_text = "亲爱的玩家 " + userAccountRecord.getAccount();
            }else{
                account_text = "亲爱的玩家 " + StringUtils.getPhone(userAccountRecord.getAccount());
            }
            // The prefix "亲爱的玩家 " is five characters plus a space, so the color span starting at
            // index 6 covers only the account part. For example, with account "abc" it colors
            // indices 6 to 9.
            SpannableStringBuilder ssb = new SpannableStringBuilder(account_text);
            //设置字体前景色
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor)), 6, account_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            accountText.setText(ssb);
            //开启循环登录
            if (TextUtils.isEmpty(userAccountRecord.getType())||TextUtils.equals(userAccountRecord.getType(),"0")) {
                // The same type test as above selects the request. Type-"0" records are logged in
                // with the stored password, and the others with the stored auto-login token.
                loginWithAccount(userAccountRecord.getAccount(), userAccountRecord.getPassword());
            }else{
                loginWithMobileToken(userAccountRecord.getAccount(), userAccountRecord.getAutoToken());
            }
        }
    }

    private void findViews() {
        backgroundView = this.findViewById(ResUtil.getIdentifier(this, "id", "xy_view_bg_autologin"));
        mainLayout = this.findViewById(ResUtil.getIdentifier(this, "id", "xy_rl_mainui_autologin"));
        accountText = this.findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_account_autologin"));
        loggingInText = this.findViewById(ResUtil.getIdentifier(this, "id", "xy_tv_logining_autologin"));
        switchButton = this.findViewById(ResUtil.getIdentifier(this, "id", "xy_btn_switch_autologin"));
    }

    // back is ignored while logging in automatically
    @Override
    public void onBackPressed() {
    }

    /**
     * Sends the stored password, URL-encoded, together with the tracking parameters, through
     * StringUtils.AESencryption. On success the decrypted user info becomes XYSdk.userInfo, and
     * the plain account and password are written back into it for saving. On failure it opens the
     * login screen with code 2.
     */
    private void loginWithAccount(String account, String password) {
        showLoading();
        String encodeStr = "";
        // If encoding failed, encodeStr would stay empty. The JDK guarantees UTF-8 support,
        // though, so the catch is not expected to run.
        try {
            encodeStr = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder params = new StringBuilder();
        params.append("&account=" + account);
        params.append("&password=" + encodeStr);
        params.append("&bd_vid=" + StringUtils.bdVid);
        params.append("&design_id=" + StringUtils.desginId);
        Soul.loopGet(StringUtils.AESencryption(this, params, "https://www.sdkservice.example/sdkv2/account/login")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(
                new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
            @Override
            public void onSuccess(final Response<XYCommonResp<EncryptedPayload>> response) {
                // the switch button has left this screen; its answer no longer counts
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                final XYCommonResp<EncryptedPayload> xyCommonResp = response.body();
                if (response.body().isSuccess()) {
                    // The reply holds the user info as encrypted data together with its key. It is
                    // decrypted here and then parsed by Gson, replacing any previous
                    // XYSdk.userInfo.
                    String result = StringUtils.AESdecrypt(xyCommonResp.result.data, xyCommonResp.result.key);
                    Gson gson = new Gson();
                    XYSdk.userInfo = gson.fromJson(result, XYUserInfo.class);
                    XYSdk.userInfo.account = account;
                    XYSdk.userInfo.password = password;
                    XYSdk.userInfo.type = "0";
                    //判断是否需要展示验证码
                    if (!TextUtils.equals(XYSdk.userInfo.status, "0")) {
                        showCode(Integer.parseInt(XYSdk.userInfo.status), "0", 0, XYSdk.userInfo.verifyId, new MessageCallback() {
                            @Override
                            public void onFailure(String msg) {
                                recordAccountAndEnter();
                            }

                            @Override
                            public void onCancel() {
                                startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                                finish();
                            }
                        });
                    } else {
                        recordAccountAndEnter();
                    }
                } else {
                    //登录失败，跳转登录页面
                    ToastUtil.showToast(XYAutoLoginActivity.this, response.body().msg, 2);
                    // Opens the login screen with code 2 and prefills the failed account through
                    // the "showAccout" extra. The extra's key must keep this exact spelling for
                    // the receiving screen.
                    startActivity(new Intent(XYAutoLoginActivity.this, XYLoginThemeActivity.class).putExtra("code", 2).putExtra("isset", true).putExtra("showAccout", account));
                    finish();
                }
            }
        });
    }

    /**
     * Logs in with a phone number and the saved auto-login token, sending an empty code parameter.
     * If either value is empty, it returns before showing loading or sending anything, so the
     * screen stays up with nothing scheduled.
     */
    private void loginWithMobileToken(final String mobile, String token) {
        if (TextUtils.isEmpty(mobile)) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            return;
        }
        showLoading();
        StringBuilder params = new StringBuilder();
        params.append("&mobile=" + mobile);
        params.append("&token=" + token);
        params.append("&code=");
        params.append("&bd_vid=" + StringUtils.bdVid);
        params.append("&design_id=" + StringUtils.desginId);
        Soul.loopGet(StringUtils.AESencryption(this, params, "https://www.sdkservice.example/sdkv2/account/autoMobileLogin")).execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(
                new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, this) {
            @Override
            public void onSuccess(final Response<XYCommonResp<EncryptedPayload>> response) {
                // the switch button has left this screen; its answer no longer counts
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                final XYCommonResp<EncryptedPayload> xyCommonResp = response.body();
                if (response.body().isSuccess()) {
                    String result = StringUtils.AESdecrypt(xyCommonResp.result.data, xyCommonResp.result.key);
                    Gson gson = new Gson();
                    XYSdk.userInfo = gson.fromJson(result, XYUserInfo.class);
                    // Only the account and type "1" are set here. The saved record then takes
                    // whatever password the parsed user info carries.
                    XYSdk.userInfo.account = mobile;
                    XYSdk.userInfo.type = "1";
                    //判断是否需要展示验证码
                    if (!TextUtils.equals(XYSdk.userInfo.status, "0")) {
                        showCode(Integer.parseInt(XYSdk.userInfo.status), "0", 0, XYSdk.userInfo.verifyId, new MessageCallback() {
                            @Override
                            public void onFailure(String msg) {
                                recordAccountAndEnter();
                            }

                            @Override
                            public void onCancel() {
                                startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                                finish();
                            }
                        });
                    } else {
                        recordAccountAndEnter();
                    }
                } else {
                    //登录失败，跳转登录页面
                    ToastUtil.showToast(XYAutoLoginActivity.this, response.body().msg, 2);
                    // This branch uses code 1, unlike the account branch, so the login screen
                    // opens in its mobile mode with the number prefilled.
                    startActivity(new Intent(XYAutoLoginActivity.this, XYLoginThemeActivity.class).putExtra("code", 1).putExtra("isset", true).putExtra("showAccout", mobile));
                    finish();
                }
            }
        });
    }

    //记录帐号并进入游戏
    private void recordAccountAndEnter() {
        AccountDao accountDao = new AccountDao(this);
        AccountRecord accountRecord = new AccountRecord(XYSdk.userInfo.account, XYSdk.userInfo.password, System.currentTimeMillis(), XYSdk.userInfo.id, XYSdk.userInfo.token, XYSdk.userInfo.type);
        // The record also keeps the server's current autotoken, and the next mobile auto-login
        // reads it back through getAutoToken.
        accountRecord.setAutoToken(XYSdk.userInfo.autotoken);
        accountDao.saveAccount(accountRecord);
        // The two-second delay leaves time for the switch button. Removing message 0 there cancels
        // the login before XYLoginCenter is called.
        handler.sendEmptyMessageDelayed(0, 2000);
    }
}
