// Stand-in for the China Telecom one-click login SDK's entry point (obfuscated name kept as
// ui.OneClickLoginManager writes it); the operator's sign-in service is not part of this build.
//   a(context, appId, appKey, debug)  init.
//   a(null, listener)                 pre-login: result 0, data {operatorType "CT", expiredTime,
//                                     accessCode "ct-access-<appId>-<time in ms>"}.
//   a(activity, page, view, listener) the auth page, a dialog over the activity: its login
//                                     button answers result 0 with data {operatorType, expiredTime,
//                                     accessCode, authCode "ct-auth-<appId>-<time in ms>"}; its
//                                     "other login" button answers 80201, backing out answers 80200.
//   b()                               closes the auth page.
// A test drives the page through
// ShadowDialog.getLatestDialog(): getButton(BUTTON_POSITIVE / BUTTON_NEGATIVE).performClick(),
// or cancel().
package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    private static final String TAG = "CtAuth";
    private static final int EXPIRED_TIME = 3600;
    private static c instance;
    private String appId;
    private AlertDialog authPage;

    public static c a() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    public void a(Context context, String appId, String appKey, boolean debug) {
        Log.i(TAG, "init appId=" + appId);
        this.appId = appId;
    }

    /** Pre-login; the code passes null settings. */
    public void a(Object settings, final e listener) {
        final String result = answer(0, "成功", newAccessCode(), null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(result);
            }
        });
    }

    public void a(Activity activity, a_2 pageConfig, b viewConfig, final e listener) {
        b();
        authPage = new AlertDialog.Builder(activity)
                .setTitle(viewConfig.title)
                .setPositiveButton(viewConfig.loginText == null ? "本机号码一键登录" : viewConfig.loginText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.a(answer(0, "成功", newAccessCode(), "ct-auth-" + appId + "-" + System.currentTimeMillis()));
                            }
                        })
                .setNegativeButton(viewConfig.otherLoginText == null ? "其他登录方式" : viewConfig.otherLoginText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.a(answer(80201, "用户切换其他登录方式", null, null));
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.a(answer(80200, "用户关闭界面", null, null));
                    }
                })
                .create();
        authPage.setCanceledOnTouchOutside(false);
        authPage.show();
    }

    /** Closes the auth page. */
    public void b() {
        if (authPage != null && authPage.isShowing()) {
            authPage.dismiss();
        }
        authPage = null;
    }

    private String newAccessCode() {
        return "ct-access-" + appId + "-" + System.currentTimeMillis();
    }

    private static String answer(int result, String msg, String accessCode, String authCode) {
        try {
            JSONObject json = new JSONObject().put("result", result).put("msg", msg);
            if (accessCode != null) {
                JSONObject data = new JSONObject().put("operatorType", "CT")
                        .put("expiredTime", EXPIRED_TIME).put("accessCode", accessCode);
                if (authCode != null) {
                    data.put("authCode", authCode);
                }
                json.put("data", data.toString());
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
