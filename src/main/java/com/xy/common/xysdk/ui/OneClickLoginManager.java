/*
 * Runs a one-click phone-number login through the chinatelecom account SDK and turns its result
 * into a signed-in XYSdk.userInfo. initTySdk and preLogin only call the SDK when XYSdk.config
 * reports both the app id and the key. preLogin records an accessCode and sets
 * StringUtils.isOneClickLogin. login shows the SDK's page using layouts built by buildAuthConfig
 * and buildAuthUiConfig, keeps the returned authCode, and calls fetchUserInfo. fetchUserInfo sends
 * both codes to the server, decrypts the user, and either completes the login through
 * XYLoginCenter or falls back to the regular login screen, setting StringUtils.isHideLogin either
 * way.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.BitmapLoader;
import com.xy.common.xysdk.EncryptedPayload;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.a.MessageCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OneClickLoginManager {
    /**
     * Created lazily by the first getInstance call and then shared, so accessCode and authCode
     * carry over from one login attempt to the next.
     */
    private static OneClickLoginManager instance;
    /**
     * Written only in login's success callback, right before fetchUserInfo reads it.
     */
    private String authCode;
    /**
     * Only preLogin's callback assigns this field; the accessCode read inside login is a local
     * variable. So fetchUserInfo sends the code from the last successful preLogin, or the text
     * "null" if none ever succeeded.
     */
    String accessCode ;
    private  OneClickLoginManager(){}

    public  static  OneClickLoginManager getInstance(){
        if(instance==null){
            instance=new OneClickLoginManager();
        }
        return instance;
    }

      /**
       * Any exception from the SDK call is printed and swallowed, so application startup continues
       * even if setup fails.
       */
      public void initTySdk(Application mApplication){
          try{
              if(XYSdk.config.isTYAppid()&&XYSdk.config.isTYAppkey()) {
                  cn.com.chinatelecom.account.sdk.c.a().a(mApplication, XYSdk.config.tyappid, XYSdk.config.tyappkey, true);
              }
          }catch (Exception e){
              e.printStackTrace();
          }
      }

    /**
     * The context must be an Activity because of the cast, or a ClassCastException is thrown.
     * isOneClickLogin is set to false at once when there is no network or no configuration;
     * otherwise it is set later, inside the callback, so a read made straight after this returns
     * may still see the previous value.
     */
    public  void preLogin( final Context context) {
        if (!StringUtils.isNetworkConnected((Activity) context)){
            StringUtils.isOneClickLogin = false;
            return;
        }
        if(XYSdk.config.isTYAppid()&&XYSdk.config.isTYAppkey()) {
            cn.com.chinatelecom.account.sdk.c.a().a(null, new cn.com.chinatelecom.account.sdk.e() {
                @Override
                public void a(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.getInt("result");
                        if (code == 0) {
                            // The flag is set before data is parsed. If data or one of its keys is
                            // missing, getString throws and the catch below sets it back to false.
                            StringUtils.isOneClickLogin = true;
                            // data comes as a JSON string nested inside the outer object, so it
                            // needs a second parse.
                            JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                            String operatorType = dataObject.getString("operatorType");
                            int expiredTime = dataObject.getInt("expiredTime");
                            accessCode = dataObject.getString("accessCode");

                        } else {
                            Log.e("tysdk", jsonObject.getString("msg"));
                            StringUtils.isOneClickLogin = false;
                        }

                    } catch (JSONException e) {
                        StringUtils.isOneClickLogin = false;
                        e.printStackTrace();
                    }
                }
            });
        }else{
            StringUtils.isOneClickLogin = false;
        }
    }

    /**
     * Neither builder call is guarded. A malformed XYTheme colour makes Color.parseColor throw
     * IllegalArgumentException out of this method before the SDK page opens.
     */
    public void login(final BaseControlActivity activity, final boolean isHideAccount) {

        cn.com.chinatelecom.account.sdk.a_2 authConfig = buildAuthConfig(activity);
        cn.com.chinatelecom.account.sdk.b authUiConfig = buildAuthUiConfig(activity);
        cn.com.chinatelecom.account.sdk.c.a().a(activity, authConfig, authUiConfig, new cn.com.chinatelecom.account.sdk.e() {
            @Override
            public void a(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("result");
                    // Only result 0 goes on to the server lookup; any other code ends this attempt
                    // here.
                    if (code == 0) {
                        JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                        String userCode = dataObject.getString("operatorType");
                        int expiredTime = dataObject.getInt("expiredTime");
                        String accessCode = dataObject.getString("accessCode");

                        authCode = dataObject.getString("authCode");
                        fetchUserInfo(activity, isHideAccount);
                    } else {
                        String msg = jsonObject.getString("msg");
                        LogUtil.debug("code:" + code + "||msg:" + msg);
                        // Every failure branch, including the catch below, makes this same SDK
                        // call before it decides where the user goes next.
                        cn.com.chinatelecom.account.sdk.c.a().b();
                        // Only codes 80200 and 80201 lead to the regular login screen. Any other
                        // nonzero code just shows msg as a toast and leaves the current activity
                        // open.
                        if (code == 80200 || code == 80201) {
                            StringUtils.isHideLogin= false;
                            gotoLoginTheme(isHideAccount, activity);
                        } else {
                            ToastUtil.showToast(activity, msg, 2);
                            StringUtils.isHideLogin= false;
                        }
                    }
                } catch (JSONException e) {
                    // A parse error closes the auth page and goes to the regular login screen.
                    e.printStackTrace();
                    cn.com.chinatelecom.account.sdk.c.a().b();
                    StringUtils.isHideLogin= false;
                    gotoLoginTheme(isHideAccount, activity);
                }
            }
        });
    }

    private void fetchUserInfo(final BaseControlActivity activity, final boolean isHideAccount) {
        // The query "&accessCode=…&authCode=…" and the endpoint go through
        // StringUtils.AESencryption, and its result is handed to Soul.loopGet. The TypeToken keeps
        // the generic type so the body can be parsed as XYCommonResp<EncryptedPayload>.
        Soul.loopGet(StringUtils.AESencryption(activity,
                new StringBuilder().append("&accessCode=" + accessCode).append("&authCode=" + authCode),
                "https://www.xy.com/xyapi/autoLogin/getAuthUserInfo"))
                .execute(new JsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        try {
                            // A null body makes the isSuccess call throw a NullPointerException.
                            // The catch below handles it like any other failure.
                            final XYCommonResp<EncryptedPayload> resp = response.body();
                            if (response.body().isSuccess()) {
                                // The flag is set to true before decryption. Any later exception
                                // is caught, and the catch resets it to false.
                                StringUtils.isHideLogin= true;
                                cn.com.chinatelecom.account.sdk.c.a().b();
                                // The payload is decrypted with the key sent in the same response,
                                // then mapped to XYUserInfo by Gson.
                                String userStr = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                                LogUtil.debug("loginHttp: user info decrypted");
                                XYSdk.userInfo = new Gson().fromJson(userStr, XYUserInfo.class);
                                // account and type are overwritten before any reporting, so both
                                // report calls and handleLoginSuccess see the mobile number as the
                                // account and type "1".
                                XYSdk.userInfo.account = XYSdk.userInfo.mobile;
                                XYSdk.userInfo.type = "1";
                                // A status other than "0" goes through Integer.parseInt. A null or
                                // non-numeric status throws NumberFormatException; for example,
                                // "abc" lands in the catch and sends the user to the login screen.
                                if(!TextUtils.equals(XYSdk.userInfo.status,"0")){
                                    activity.showCode(Integer.parseInt(XYSdk.userInfo.status),"0",0,XYSdk.userInfo.verifyId, new MessageCallback() {
                                        @Override
                                        public void onFailure(String s) {
                                            // Registered users are reported with the "register"
                                            // action, and everyone else through reportPlatformLogin;
                                            // handleLoginSuccess runs in both cases.
                                            if (XYSdk.userInfo.isRegistered()) {
                                                XYLoginCenter.instance().reportRegisterLog(activity, XYSdk.userInfo, "register");
                                            } else {
                                                XYLoginCenter.instance().reportPlatformLogin(activity, XYSdk.userInfo);
                                            }
                                            XYLoginCenter.instance().handleLoginSuccess(activity, XYSdk.userInfo);
                                        }

                                        // Cancelling does nothing: there is no report and no
                                        // handleLoginSuccess, and isHideLogin stays true from
                                        // above.
                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                    // This return stops the direct completion in the else branch,
                                    // so reporting and handleLoginSuccess happen at most once, from the
                                    // showCode callback.
                                    return;
                                }else{
                                    if (XYSdk.userInfo.isRegistered()) {
                                        XYLoginCenter.instance().reportRegisterLog(activity, XYSdk.userInfo, "register");
                                    } else {
                                        XYLoginCenter.instance().reportPlatformLogin(activity, XYSdk.userInfo);
                                    }
                                    XYLoginCenter.instance().handleLoginSuccess(activity, XYSdk.userInfo);
                                }
                            } else {
                                // The server refused the lookup, so its msg is shown and the user
                                // is sent to the regular login screen.
                                StringUtils.isHideLogin= false;
                                cn.com.chinatelecom.account.sdk.c.a().b();
                                LogUtil.debug("code msg:" + resp.msg);
                                ToastUtil.showToast(activity, resp.msg, 2);
                                gotoLoginTheme(isHideAccount, activity);
                            }
                        } catch (Exception e) {
                            // Catches decryption, JSON mapping and status-parsing failures, and
                            // also a null body, and turns all of them into the same fallback.
                            e.printStackTrace();
                            StringUtils.isHideLogin= false;
                            cn.com.chinatelecom.account.sdk.c.a().b();
                            ToastUtil.showToast(activity, "登陆异常", 2);
                            gotoLoginTheme(isHideAccount, activity);
                        }
                    }
                });
    }

    /**
     * The current activity is finished after the start, so pressing back does not return to the
     * one-click screen. When one-click login was opened from the login screen (isHideAccount
     * false), that screen is still underneath and shows itself again, so no second one is started.
     */
    private void gotoLoginTheme(boolean isHideAccount, BaseControlActivity activity) {
        if (isHideAccount) {
            activity.startActivity(new Intent(activity, XYLoginThemeActivity.class));
        }
        activity.finish();
    }
    /**
     * Chooses the black layout unless BitmapLoader.themeStyle contains "default". View ids are
     * looked up by name at runtime through ResUtil, and 0 is passed in the two slots that get no
     * view. The page size comes from XYTheme.UIWidth and UIHeight, converted with DensityUtils and
     * centred.
     */
    private cn.com.chinatelecom.account.sdk.a_2 buildAuthConfig(Context context) {
        int layoutRes = ResUtil.getIdentifier(context,"layout","ct_account_mini_auth_activity_dynamic_black");
        if(BitmapLoader.themeStyle.contains("default")){
            layoutRes = ResUtil.getIdentifier(context,"layout","ct_account_mini_auth_activity_dynamic_white");
        }
       return new cn.com.chinatelecom.account.sdk.a_2.a_3()
                .a(layoutRes)
                .a(ResUtil.getIdentifier(context,"id","ct_account_nav_goback"),
                        ResUtil.getIdentifier(context,"id","ct_account_desensphone"), 0,
                        ResUtil.getIdentifier(context,"id","ct_account_login_btn"),
                        ResUtil.getIdentifier(context,"id","ct_account_login_loading"),
                        ResUtil.getIdentifier(context,"id","ct_account_login_text"),
                        ResUtil.getIdentifier(context,"id","ct_account_other_login_way"), 0,
                        ResUtil.getIdentifier(context,"id","ct_auth_privacy_text"))
               .a(DensityUtils.dip2px(context,XYTheme.UIWidth),DensityUtils.dip2px(context,XYTheme.UIHeight), Gravity.CENTER)
                .b(ResUtil.getIdentifier(context,"layout","ct_account_privacy_webview_activity"))
                .b( ResUtil.getIdentifier(context,"id","ct_account_webview_goback"),
                        ResUtil.getIdentifier(context,"id","ct_account_progressbar_gradient"),
                        ResUtil.getIdentifier(context,"id","ct_account_webview"))
               .a(ResUtil.getIdentifier(context,"anim","push_bottom_in"), 0)
                .b(0, ResUtil.getIdentifier(context,"anim","push_bottom_out"))
                .a();
    }

    /**
     * Every colour comes from an XYTheme hex string through Color.parseColor, so all the primary,
     * secondary, button and main colour values must be valid colour strings. Sizes in dp are
     * converted with dpToPx.
     */
    private cn.com.chinatelecom.account.sdk.b buildAuthUiConfig(Context context) {
       return new cn.com.chinatelecom.account.sdk.b.a_2()
               //导航栏背景
               .a(ResUtil.getIdentifier(context,"id","ct_account_nav_layout"),
                       Color.parseColor("#00000000"))
               //导航栏上左侧按钮
               .b(ResUtil.getIdentifier(context,"id","ct_account_nav_goback"),
                       ResUtil.getIdentifier(context,"drawable","ct_account_mini_auth_goback"))
               //导航栏上标题文字
               .a(ResUtil.getIdentifier(context,"id","ct_account_nav_title"), "免密登录", Color.parseColor(XYTheme.primaryColor), XYTheme.loginTipSize)
               //脱敏手机号
               .a(ResUtil.getIdentifier(context,"id","ct_account_desensphone"),
                       Color.parseColor(XYTheme.secondaryColor), XYTheme.loginTipSize, dpToPx(context, 60))
               //登录按钮
               .a(ResUtil.getIdentifier(context,"id","ct_account_login_btn"),
                       0, 0,
                       dpToPx(context, XYTheme.payWidth), dpToPx(context, XYTheme.payHeight), dpToPx(context, 100))
               //登录按钮文字
               .b(ResUtil.getIdentifier(context,"id","ct_account_login_text"),
                       "本机号码一键登录", Color.parseColor(XYTheme.buttonColor), XYTheme.buttonSize)
               //登录按钮加载中
               .c(ResUtil.getIdentifier(context,"id","ct_account_login_loading"),
                       ResUtil.getIdentifier(context,"drawable","ct_account_login_loading_icon"))
               //自定义view,其他登录方式
               .a(ResUtil.getIdentifier(context,"id","ct_account_other_login_way"), dpToPx(context, 150),
                       "其他登录方式", Color.parseColor(XYTheme.mainColor), 12, false)
               //协议区域
               .d(ResUtil.getIdentifier(context,"id","ct_auth_privacy_layout"), dpToPx(context, 12))
               //隐私协议
               .a(ResUtil.getIdentifier(context,"id","ct_auth_privacy_text_dynamic"), 0, buildPrivacyConfig(context))
               //协议页面
               .e(ResUtil.getIdentifier(context,"id","ct_account_webview_nav_layout"),
                       ResUtil.getIdentifier(context,"id","ct_account_webview_nav_title"))
               .f(ResUtil.getIdentifier(context,"id","ct_account_webview_goback"),
                       ResUtil.getIdentifier(context,"drawable","ct_account_auth_goback_selector"))
               .a();
    }

    /**
     * The text and colours come from XYTheme, and the first agreement link comes from
     * XYSdk.settings.privacyUrl. The other two agreement titles and links are fixed strings.
     */
    private static cn.com.chinatelecom.account.sdk.d buildPrivacyConfig(Context context) {
        // A null privacyUrl is replaced with an empty string before it is assigned below. If
        // settings itself is null, the privacy.k assignment below throws.
        if(XYSdk.settings!=null&&XYSdk.settings.privacyUrl==null){
            XYSdk.settings.privacyUrl="";
        }
        cn.com.chinatelecom.account.sdk.d privacy = new cn.com.chinatelecom.account.sdk.d();
        privacy.a="登录即同意$OAT与$CAT并授权本应用获取本机号码";
        privacy.g= Color.parseColor(XYTheme.secondaryColor);
        privacy.h = XYTheme.giftSize;
        privacy.i = Color.parseColor(XYTheme.highLevelColor);
        privacy.j="《用户协议及隐私协议》";
        // This is the only place settings must not be null. The guard above keeps a null
        // privacyUrl from being passed on.
        privacy.k=XYSdk.settings.privacyUrl;
        privacy.l=Color.parseColor(XYTheme.highLevelColor);
        privacy.m="《中国移动认证服务协议》";
        privacy.n="https://wap.cmpassport.com/resources/html/contract.html";
        privacy.o="《中国联通服务条款及隐私协议》";
        privacy.p="https://ms.zzx9.cn/html/oauth/protocol.html";
        return privacy;
    }
    /**
     * Converts dp to pixels by rounding to the nearest pixel. For example, 60 dp at density 2.75
     * gives 165.0 + 0.5 = 165.5, which is cast down to 165. The cast truncates toward zero, so the
     * added 0.5 rounds correctly only for positive values.
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
