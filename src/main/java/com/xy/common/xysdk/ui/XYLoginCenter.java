/*
 * Drives a login from the host's request through to handing the user back. With a callback,
 * xyLogin stores it, waits on initCountDownLatch on a worker thread, then shows the agreement on
 * the UI thread; accepting leads to the notice, and with a null callback xyLogin picks the first
 * screen from the saved accounts, the logout flag and the one-click setting. handleLoginSuccess is
 * the shared end point: it saves the account, broadcasts a close to the SDK screens, reports
 * payments and calls the host back. State is shared through static fields on StringUtils and XYSdk
 * and through the AccountDao store. Each request builds a query string, encrypts it with
 * AESencryption and decrypts the reply payload with AESdecrypt using the key sent with it.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.AdDialog;
import com.xy.common.xysdk.BitmapLoader;
import com.xy.common.xysdk.ConfirmDialog;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.RealNameDialog;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.PayUser;
import com.xy.common.xysdk.data.XY2AntiAddiction;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.KuaishouUtil;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ReportUtil;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.util.ToutiaoUtil;
import com.xy.common.xysdk.util.UcUtil;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountDao;
import com.xy.common.xysdk.widget.ClickableSpanHelper;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 登录中心
 * Starts the login (agreement, notice, then the first login screen), completes it for every
 * screen, and holds the login state and the reports around it.
 */
public class XYLoginCenter {

    /** The "other login" entry of the login screen (channel login). */
    public interface XYOtherLoginCallback {
        /**
         * This class only stores the implementation in xyOtherLoginCallback.
         */
        void onOtherLogin();
    }

    private static XYLoginCenter instance;

    /** The host's callback. */
    public static XYLoginCallback callback;
    /** True after the user logged out: the next login shows the choice instead of auto login. */
    public static boolean canShowLogin;

    public XYOtherLoginCallback xyOtherLoginCallback;
    /** Set while the login screen is open, so it is not opened twice. */
    public boolean loginThemeShown;
    /** Reset after a login so the next init runs again. */
    public boolean initialized;
    /** Released when the one-key account request of the SDK start has returned. */
    public CountDownLatch initCountDownLatch = new CountDownLatch(1);
    /** The legacy login dialog's saved accounts. */
    public ArrayList<XYAccount> accountList = new ArrayList<>();

    /**
     * Created on the first call and reused after that.
     */
    public static XYLoginCenter instance() {
        if (instance == null) {
            instance = new XYLoginCenter();
        }
        return instance;
    }

    /**
     * Guarded by initialized, which handleLoginSuccess resets, so the account list reloads once
     * per login cycle.
     */
    public void init(Activity activity) {
        if (initialized) {
            return;
        }
        initialized = true;
        // A latch already counted down is replaced with a fresh count-1 latch, so a later xyLogin
        // waits for the next release instead of passing at once; a latch still at 1 is kept, so
        // any thread already waiting still waits on the same object.
        if (initCountDownLatch.getCount() == 0) {
            initCountDownLatch = new CountDownLatch(1);
        }
        accountList.clear();
        // Only records of type "0" go into the list, the same type that saveLastAccount and
        // accountLogin write; all other records are skipped.
        for (AccountRecord record : new AccountDao(activity).loadAccounts()) {
            if (TextUtils.equals(record.getType(), "0")) {
                accountList.add(new XYAccount(record.getAccount(), record.getPassword()));
            }
        }
    }

    public void onDestroy(Activity activity) {
        // Clearing the flag lets showFirstLoginScreen open the login theme again once this
        // activity is gone.
        loginThemeShown = false;
        FloatBallHelper.clearFloatItem();
    }

    /**
     * From the host (cb set): waits for the SDK start, then agreement and notice, which come back
     * here with cb null to open the first login screen.
     */
    public void xyLogin(final Activity activity, XYLoginCallback cb) {
        // A null callback is the internal re-entry: the stored callback stays as it is and only
        // the first screen is chosen.
        if (cb == null) {
            showFirstLoginScreen(activity);
            return;
        }
        callback = cb;
        StringUtils.isUserAgreem = true;
        // Captures the current latch so the thread waits on the object it saw, even if init later
        // replaces the field.
        final CountDownLatch latch = initCountDownLatch;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks the worker thread, not the UI thread; if the thread is interrupted,
                    // the login stops and nothing is shown.
                    latch.await();
                } catch (InterruptedException e) {
                    return;
                }
                // The dialog has to be created on the UI thread, so the call goes back to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XYSdk.showUserAgreement(activity);
                    }
                });
            }
        }).start();
    }

    /**
     * A saved account logs in by itself unless the user logged out (then the account list);
     * otherwise one-click login when the pre-login succeeded, else the login screen.
     */
    private void showFirstLoginScreen(Activity activity) {
        // Read from preferences each time, so a logout from an earlier session still counts.
        canShowLogin = PreferenceUtils.isUserLogout(activity);
        boolean hasAccount = !new AccountDao(activity).loadAccounts().isEmpty();
        // Order matters. A saved account auto-logs in unless the user logged out; next comes
        // one-click, then the account list, and the login theme comes last. For example, a user
        // who logged out, has saved accounts and has one-click off gets XYChangeAccountActivity.
        if (hasAccount && !canShowLogin) {
            activity.startActivity(new Intent(activity, XYAutoLoginActivity.class));
        } else if (StringUtils.isOneClickLogin && XYSdk.settings != null && "1".equals(XYSdk.settings.autologin)) {
            startOneClickLogin(activity, true);
        } else if (hasAccount) {
            activity.startActivity(new Intent(activity, XYChangeAccountActivity.class));
        } else if (!loginThemeShown) {
            loginThemeShown = true;
            activity.startActivity(new Intent(activity, XYLoginThemeActivity.class));
        }
    }

    /** One-click login by the operator SDK (天翼), on a blank host screen. */
    public void startOneClickLogin(Activity activity, boolean isFirst) {
        // isFirst tells the blank screen whether this is the first login attempt.
        activity.startActivity(new Intent(activity, XYEmptyActivity.class).putExtra("isFirst", isFirst));
    }

    /**
     * The end of every login: saves the account, closes the SDK screens and hands the user to the
     * host.
     */
    public void handleLoginSuccess(Activity activity, final XYUserInfo user) {
        XYSdk.userInfo = user;
        // If uname is empty, the greeting falls back to the account name.
        String name = !TextUtils.isEmpty(user.uname) ? user.uname : user.account;
        // Prefers the game activity, so the toast shows over the game while the SDK screens close.
        ToastUtil.showToast(StringUtils.gameActivity != null ? StringUtils.gameActivity : activity, name + "，欢迎登录！", 3);
        // Fire-and-forget: its reply is used only to report payments.
        getPayUser(activity, user.id, user.from);
        canShowLogin = false;
        // Reset so the next init reloads the saved accounts.
        initialized = false;
        PreferenceUtils.setUserLogout(activity, false);
        StringUtils.isLogined = true;
        // setPackage limits the close broadcast to receivers in this app; close_all 2 is the value
        // those receivers act on.
        Intent intent = new Intent("activity_control");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("close_all", 2);
        activity.sendBroadcast(intent);
        // Trigger "2" is the login trigger in showPromoWindow.
        if (StringUtils.isLoginShowWindow) {
            showPromoWindow(StringUtils.gameActivity, "2");
        }
        loginMultiple(activity, user);
        if (callback != null) {
            // new Handler() binds to the calling thread's Looper and throws without one, so this
            // must run on a Looper thread. The host hears 500 ms after the close broadcast, and
            // callback is read when the delay ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onLoginSuccess(user);
                }
            }, 500);
        }
    }

    /** Keeps the logged-in account in the saved-account list, newest first, for the next start. */
    public void loginMultiple(Context context, XYUserInfo user) {
        // An empty account name is not saved at all.
        if (TextUtils.isEmpty(user.account)) {
            return;
        }
        // Stamped with the current time, so getLastAccount picks this record as the newest.
        AccountRecord record = new AccountRecord(user.account, user.password, System.currentTimeMillis(),
                user.id, user.token, user.type);
        record.setAutoToken(user.autotoken);
        new AccountDao(context).saveAccount(record);
    }

    /**
     * Sets the logout flag both in memory and in preferences, so the next showFirstLoginScreen
     * skips auto login.
     */
    public void logout(Context context) {
        StringUtils.isLogined = false;
        canShowLogin = true;
        PreferenceUtils.setUserLogout(context, true);
        FloatBallHelper.clearFloatItem();
        if (callback != null) {
            callback.onLogout();
        }
    }

    public boolean isLogined() {
        return StringUtils.isLogined;
    }

    public XYUserInfo getLoginUser() {
        return XYSdk.userInfo;
    }

    /** Register report: the report server and the ad platform the user came from. */
    public void reportRegisterLog(Activity activity, XYUserInfo user, String action) {
        // The user is stored first, so code that reads XYSdk.userInfo during the reports sees it.
        XYSdk.userInfo = user;
        ReportUtil.reportRegLog(user.from, activity);
        // Only the first platform check that matches reports; a user from any other source reaches
        // only reportRegLog.
        if (user.isTouTiao()) {
            ToutiaoUtil.reportRegister(user.id);
        } else if (user.isKuaiShou()) {
            KuaishouUtil.reportRegister();
        } else if (user.isUC()) {
            UcUtil.register(action);
        }
    }

    public void reportPlatformLogin(Activity activity, XYUserInfo user) {
        XYSdk.userInfo = user;
        ReportUtil.reportRegLog(user.from, activity);
    }

    public void createRole(Activity activity, String roleName, String gameId, String serverId, String serverName, String roleVip) {
        // Reported before the null check, so it runs even when no user is logged in.
        UcUtil.createRole(roleName);
        if (XYSdk.userInfo == null) {
            return;
        }
        // Role and server names go through encode so spaces or & in them don't break the query;
        // the ids are appended as they are.
        StringBuilder params = new StringBuilder()
                .append("uid=").append(XYSdk.userInfo.id)
                .append("&token=").append(XYSdk.userInfo.token)
                .append("&gameid=").append(gameId)
                .append("&roleName=").append(encode(roleName))
                .append("&serverId=").append(serverId)
                .append("&serverName=").append(encode(serverName))
                .append("&roleVip=").append(roleVip);
        // The callback body is empty, so the reply is ignored.
        Soul.loopGet(StringUtils.AESencryption(activity, params, "https://api.gamesdk.example/sdkv2/role/createRole"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, null) {
                });
    }

    /** Applies the theme the settings name: the asset folder of its pictures. */
    public void applyTheme(Context context, String themeName) {
        // A null or empty name falls back to "default".
        BitmapLoader.themeStyle = TextUtils.isEmpty(themeName) ? "default" : themeName;
    }

    /** The 5-minute heartbeat: reports the session and shows the anti-addiction notice it returns. */
    public void sendHeartbeat(final Context context) {
        // Does nothing unless there is a context, the login flag is set and a user is stored.
        if (context == null || !StringUtils.isLogined || XYSdk.userInfo == null) {
            return;
        }
        StringBuilder params = new StringBuilder()
                .append("uid=").append(XYSdk.userInfo.id)
                .append("&token=").append(XYSdk.userInfo.token)
                .append("&gameid=").append(XYSdk.gameId);
        Soul.loopGet(StringUtils.AESencryption(context, params, "https://api.gamesdk.example/sdkv2/account/heartbeat"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, null) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        // Nothing is shown when no game activity is set, even if the server sent a
                        // limit.
                        if (!resp.isSuccess() || resp.result == null || StringUtils.gameActivity == null) {
                            return;
                        }
                        XY2AntiAddiction limit = new Gson().fromJson(StringUtils.AESdecrypt(resp.result.data, resp.result.key), XY2AntiAddiction.class);
                        // A usertype of 0 shows nothing; any other value opens the anti-addiction
                        // screen with the limits from the reply.
                        if (limit != null && limit.usertype != 0) {
                            StringUtils.gameActivity.startActivity(new Intent(StringUtils.gameActivity, XYAntiAddictionActivity.class)
                                    .putExtra("usertype", limit.usertype)
                                    .putExtra("logintype", 1)
                                    .putExtra("spec_limit", limit.spec_limit)
                                    .putExtra("accum_limit", limit.accum_limit)
                                    .putExtra("unsmz_limit_login", limit.unsmz_limit_login));
                        }
                    }
                });
    }

    /** The user agreement before the first login; accepting it goes on to the notice and login. */
    public void userAgreement(final Activity activity) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // show runs first so the window exists when the custom layout is set and its views are
        // looked up.
        dialog.show();
        dialog.setCancelable(false);
        dialog.setContentView(ResUtil.getIdentifier(activity, "layout", "xyyou_dialog_select"));
        Window window = dialog.getWindow();
        TextView content = window.findViewById(ResUtil.getIdentifier(activity, "id", "xyyou_tv_content_dialog"));
        // The layout's ok view serves as refuse and its cancel view as agree.
        TextView refuse = window.findViewById(ResUtil.getIdentifier(activity, "id", "xyyou_tv_ok_dialog"));
        TextView agree = window.findViewById(ResUtil.getIdentifier(activity, "id", "xyyou_tv_cancel_dialog"));
        refuse.setText("不同意");
        agree.setText("同意");
        ViewStyleUtils.setTextStyle(agree, XYTheme.buttonSize, XYTheme.buttonColor);
        agree.setBackground(ViewStyleUtils.createCornerDrawable(activity, agree, 0, 0, XYTheme.mainColor, 0, 0, 0, XYTheme.UIRadius));
        String text = "欢迎来到游戏！请您仔细阅读《用户协议及隐私协议》，同意后开始游戏。";
        // The link runs from 《 through 》, brackets included; in this text that is indexOf 13 to 23
        // + 1 = 24.
        ClickableSpanHelper.setClickableText(activity, content, text, true, XYTheme.highLevelColor,
                text.indexOf("《"), text.indexOf("》") + 1, 0, false, 0, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(activity, XYUserAgreementPrivacyActivity.class).putExtra("code", "1"));
                    }
                });
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stored in preferences so the consent persists across starts.
                PreferenceUtils.setUserAgreem(activity, 1);
                StringUtils.isUserAgreem = true;
                XYSdk.showNotice(activity);
            }
        });
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without consent the login stays closed; the host starts it again on request.
                dialog.dismiss();
                StringUtils.isUserAgreem = false;
            }
        });
    }

    public void openNotice(Activity activity) {
        activity.startActivity(new Intent(activity, XYAnnouncementActivity.class));
    }

    /** The anti-addiction notice for a verdict that limits play. */
    public void showAntiAddiction(Activity activity, String tip, int loginType, int playLimit, int timeLimit, int unsmzLimitLogin) {
        // usertype is 3 when either limit is 1 and 1 otherwise; for example, playLimit 0 with
        // timeLimit 1 gives 3.
        activity.startActivity(new Intent(activity, XYAntiAddictionActivity.class)
                .putExtra("usertype", playLimit == 1 || timeLimit == 1 ? 3 : 1)
                .putExtra("logintype", loginType)
                .putExtra("spec_limit", playLimit)
                .putExtra("accum_limit", timeLimit)
                .putExtra("unsmz_limit_login", unsmzLimitLogin));
    }

    public void openRealName(Activity activity) {
        activity.startActivity(new Intent(activity, XYRealNameActivity.class));
    }

    /** The real-name prompt of account management. */
    public void showRealNameDialog(Activity activity) {
        new RealNameDialog(activity).show();
    }

    /**
     * Fetches what the user has paid since the last login and reports it to the ad platform the
     * user came from.
     */
    public static void getPayUser(Context context, String uid, final String from) {
        // uid and from are appended without encoding.
        StringBuilder params = new StringBuilder().append("uid=").append(uid).append("&from=").append(from);
        Soul.loopGet(StringUtils.AESencryption(context, params, "https://api.gamesdk.example/sdkv2/pay/getPayUser"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, null) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (!resp.isSuccess() || resp.result == null) {
                            return;
                        }
                        PayUser payUser = new Gson().fromJson(StringUtils.AESdecrypt(resp.result.data, resp.result.key), PayUser.class);
                        // A missing money value, an empty one or "0" reports nothing.
                        if (payUser == null || TextUtils.isEmpty(payUser.money) || "0".equals(payUser.money)) {
                            return;
                        }
                        // The from string picks the platform; any other value reports nothing.
                        if ("toutiao".equals(from)) {
                            ToutiaoUtil.reportPurchase(payUser.money);
                        } else if ("kuaishou".equals(from)) {
                            KuaishouUtil.reportPurchase(payUser.money);
                        } else if ("uc".equals(from)) {
                            UcUtil.reportPayment(payUser.money);
                        }
                    }
                });
    }

    /** The promo popup for a trigger ("1" pay, "2" login, "3" float ball) the settings name. */
    public static void showPromoWindow(Activity activity, String trigger) {
        // The trigger check is a substring match, so settings "1,2" match "2"; nothing is shown
        // while an ad is already showing.
        if (activity == null || XYSdk.settings == null || XYSdk.settings.trigger == null
                || !XYSdk.settings.trigger.contains(trigger) || AdDialog.adShowing) {
            return;
        }
        AdDialog.getInstance().show();
    }

    /** The token app is not installed: offer its download. */
    public void showTokenAppDownload(Activity activity) {
        new ConfirmDialog(activity).show();
    }

    /** Help for a way of getting the account back that needs the token app. */
    public void getAppHelp(Activity activity, String tag) {
        // Records the help click before offering the download.
        StringUtils.openisclick(activity, "1", "", tag, "1");
        showTokenAppDownload(activity);
    }

    // ---- the legacy login dialog (XYLoginDialogActivity) ----

    /** The account of the last login, or an empty one. */
    public XYAccount getLastAccount(Context context) {
        List<AccountRecord> records = new AccountDao(context).loadAccounts();
        AccountRecord last = null;
        for (AccountRecord record : records) {
            // Picks the newest login time; on a tie, the record earlier in the list stays.
            if (last == null || record.getLoginTime() > last.getLoginTime()) {
                last = record;
            }
        }
        // A null password becomes "", so the dialog never receives null.
        return last == null ? new XYAccount("", "") : new XYAccount(last.getAccount(), last.getPassword() == null ? "" : last.getPassword());
    }

    public void saveLastAccount(Context context, XYAccount account) {
        // Written as type "0" with an empty uid and token, so init's type filter keeps this
        // record.
        new AccountDao(context).saveAccount(new AccountRecord(account.account, account.password,
                System.currentTimeMillis(), "", "", "0"));
    }

    public void saveAccount(Context context, XYAccount account) {
        // An existing entry only gets its password updated and keeps its place; a new account goes
        // to the front of the list.
        for (XYAccount saved : accountList) {
            if (TextUtils.equals(saved.account, account.account)) {
                saved.password = account.password;
                return;
            }
        }
        accountList.add(0, account);
    }

    /** Password login of the legacy dialog; closes it with RESULT_OK when logged in. */
    public void accountLogin(final Activity activity, final String account, final String password, final XYLoginDialogActivity dialog) {
        // The password is URL-encoded; the account and the tracking ids are appended as they are.
        StringBuilder params = new StringBuilder()
                .append("account=").append(account)
                .append("&password=").append(encode(password))
                .append("&bd_vid=").append(StringUtils.bdVid)
                .append("&design_id=").append(StringUtils.desginId);
        Soul.loopGet(StringUtils.AESencryption(activity, params, "https://api.gamesdk.example/sdkv2/account/login"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, activity) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        if (!resp.isSuccess()) {
                            ToastUtil.showToast(activity, resp.msg, 2);
                            loginFailed(dialog);
                            return;
                        }
                        XYUserInfo user = new Gson().fromJson(StringUtils.AESdecrypt(resp.result.data, resp.result.key), XYUserInfo.class);
                        // The decrypted user takes the typed account and password and type "0"
                        // before being reported or saved.
                        user.account = account;
                        user.password = password;
                        user.type = "0";
                        reportPlatformLogin(activity, user);
                        XYAccount saved = new XYAccount(account, password);
                        saveLastAccount(activity, saved);
                        saveAccount(activity, saved);
                        // The password mode is remembered only when the dialog was in it.
                        if (dialog.passwordLogin) {
                            PreferenceUtils.setLoginConfig(activity, XYLoginDialogActivity.MODE_LOGIN_PASSWORD);
                        }
                        handleLoginSuccess(activity, user);
                        // Set after handleLoginSuccess, so whoever started the dialog sees
                        // RESULT_OK once the login is done.
                        dialog.setResult(Activity.RESULT_OK);
                        dialog.finish();
                    }

                    @Override
                    public void onError(Response<XYCommonResp<EncryptedPayload>> response) {
                        // The base error handling runs first; then the dialog is made usable
                        // again.
                        super.onError(response);
                        loginFailed(dialog);
                    }
                });
    }

    /** Nothing saved yet: logs in with the one-key account the SDK start fetched. */
    public void guestLogin(Activity activity, XYLoginDialogActivity dialog) {
        // With an empty one-key name, the login fails at once and no request is sent.
        if (TextUtils.isEmpty(StringUtils.onekeyusername)) {
            loginFailed(dialog);
            return;
        }
        accountLogin(activity, StringUtils.onekeyusername, StringUtils.onekeypassword, dialog);
    }

    private void loginFailed(XYLoginDialogActivity dialog) {
        dialog.actionButton.setEnabled(true);
        dialog.loadingLayout.setVisibility(View.GONE);
        // If an auto login was pending or the form is hidden, the form is shown in the saved mode
        // so the user can type; clearing pending means this happens once.
        if (dialog.autoLoginPending || dialog.loginDialogLayout.getVisibility() != View.VISIBLE) {
            dialog.autoLoginPending = false;
            dialog.showMode(dialog.loginConfig);
        }
    }

    /**
     * null becomes "", and any encoding exception returns "" instead of being thrown.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
