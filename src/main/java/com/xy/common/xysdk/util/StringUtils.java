package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import com.xy.common.xysdk.network.NetworkConfig;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

/**
 * The SDK's shared login/flow state, the API request builders and small string helpers.
 *
 * A request to the API is a GET of url?ts=&p=&etype=android, where ts is the time in seconds and
 * p the hex AES cipher of the plain query with APP_SECRET as key and ts as IV seed. The answer's
 * result {o, t} is read back with AESdecrypt(o, t).
 */
public class StringUtils {

    /** The secret the app shares with the API (placeholder, as in XYLoginDialogActivity). */
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Target of openisclick's reports.
     */
    private static final String EVENT_URL = "https://api.gamesdk.example/sdkv2/report/event";

    /** Callback of the flow that opened a real-name or security screen. */
    public interface LoginCallBack {
        void onResult(String code);

        void onClose();

        void relogin(String code);

        void onComplete();

        void onError(String msg);
    }

    // device and attribution
    public static String oaid = "";
    public static String appid = "";
    public static String aid = "";
    public static String appVersionName = "";
    public static String imei = "";
    public static String bdVid = "";
    public static String desginId = "";

    // the account in use
    public static String onekeyusername = "";
    public static String onekeypassword = "";
    /** The bound phone, "" when none. */
    public static String bindPhone = "";
    /** "1" when the bound phone can log in. */
    public static String islogin = "";
    /** "1" when a password is set. */
    public static String isetpass = "";
    /** "1" when the real name is verified. */
    public static String isbang = "";
    public static String ismodify = "";
    public static String realcard = "";
    public static String realname = "";
    public static String pwdPhone = "";
    public static String changName = "";
    public static String realnameremindcopywriter = "";
    public static String downloadUrl = "";
    public static String fileMd5 = "";

    public static boolean isLogined;
    public static boolean isUserAgreem;
    /**
     * Set when the pay dialog hands over to the real-name notice; init() clears it.
     */
    public static boolean isPayAction;
    public static boolean isOneClickLogin;
    public static boolean isHideLogin;
    public static boolean isFromManger;
    public static boolean isbindPhone;
    public static boolean isLandScape;
    /** The red mark on phone-bound gifts, until one is received. */
    public static boolean tips = true;
    public static boolean isPayShowWindow;
    public static boolean isLoginShowWindow;
    public static boolean isFloatBallShowWindow;
    public static boolean isOpenisclick;

    /**
     * Set to 3 by the pay dialog before the real-name notice; init() puts it back to 0.
     */
    public static int antiAddictionType;
    public static int realnamerules;
    public static int loginType;
    public static int antiAddictionLoginType;
    public static int unsmz_limit_login;
    /**
     * Seconds from getTimeSeconds; openisclick subtracts it to get the online time.
     */
    public static int startTime;

    public static Activity gameActivity;
    /**
     * The open pay dialog, set and cleared by XYPayDialogActivity.
     */
    public static Activity payActivity;
    public static Activity addictionLoginActivity;

    public static String[] permissionsREAD = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static LoginCallBack loginCallBack;

    /** The request URL for url with the call's params plus the app's common fields. */
    public static String AESencryption(Context context, StringBuilder params, String url) {
        // Works on a copy, so the caller's builder keeps only its own fields.
        StringBuilder plain = new StringBuilder(params);
        // The common fields go after the call's params; version is the same for every request.
        plain.append("&appid=").append(appid)
                .append("&aid=").append(aid)
                .append("&equip=").append(imei)
                .append("&oaid=").append(oaid)
                .append("&package=").append(context.getPackageName())
                .append("&version=13.37")
                .append("&model=").append(Build.MODEL)
                .append("&etype=android");
        return AESencryption(plain.toString(), url);
    }

    /** The request URL for url with exactly these params. */
    public static String AESencryption(String params, String url) {
        // A leading & is dropped, so "&a=1" is encrypted as "a=1".
        String plain = params.startsWith("&") ? params.substring(1) : params;
        // The same ts goes into the URL and seeds the IV, so the server can decrypt p with it.
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String p;
        try {
            // Unlike XYPayCenter.encryptParams, a failure here throws, so no URL is built with an
            // empty p.
            p = AesUtil.encrypt(plain, APP_SECRET, ts);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The URL may already carry a query: "…/event?x=1" becomes "…/event?x=1&ts=…".
        String target = NetworkConfig.apiUrl(url);
        return target + (target.contains("?") ? "&" : "?") + "ts=" + ts + "&p=" + p + "&etype=android";
    }

    /** The report host's request URL: the params as given, without the common fields. */
    public static String YYBAESencryption(Context context, String params, String url) {
        // Same as AESencryption(params, url): no appid, aid or device fields are added.
        return AESencryption(params, url);
    }

    /** The JSON of an answer's result {o, t}; null when it cannot be read. */
    public static String AESdecrypt(String data, String key) {
        try {
            // Any failure gives null, so callers must check before parsing.
            return AesUtil.decrypt(data, APP_SECRET, key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reports an event: type "0" promo, "1" a user step, "2" the minute heartbeat (event is then
     * the foreground flag). The answer is not read.
     */
    public static void openisclick(Context context, String type, String uid, String event, String value) {
        // online is the number of seconds since startTime: 1060 − 1000 = 60. If startTime was
        // never set (0), online is the whole epoch time.
        StringBuilder params = new StringBuilder()
                .append("type=").append(type)
                .append("&uid=").append(uid)
                .append("&event=").append(event)
                .append("&value=").append(value)
                .append("&online=").append(getTimeSeconds() - startTime);
        // The empty onSuccess means the answer is ignored.
        Soul.loopGet(AESencryption(context, params, EVENT_URL)).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
            }
        });
    }

    /** Resets the state of a pay or account-management flow. */
    public static void init() {
        // Only these three flags are reset; the account fields such as isbang keep their values.
        isPayAction = false;
        isFromManger = false;
        antiAddictionType = 0;
    }

    /** A phone number as 138****1234; other text as it is. */
    public static String getPhone(String phone) {
        // Only 11 digits starting with 1 are masked: 13812341234 becomes 138****1234.
        if (phone != null && phone.matches("1\\d{10}")) {
            return maskMiddle(phone, "****", 3, 4);
        }
        return phone;
    }

    public static String settingphone(String phone) {
        return getPhone(phone);
    }

    /** The first head and last tail characters of text with mask between them. */
    public static String maskMiddle(String text, String mask, int head, int tail) {
        // Text shorter than head + tail comes back unchanged: "12345" with head 3 and tail 4 stays
        // as it is.
        if (text == null || text.length() < head + tail) {
            return text;
        }
        return text.substring(0, head) + mask + text.substring(text.length() - tail);
    }

    /** A name with all but its first character masked. */
    public static String maskName(String name) {
        // null, empty and one-char names are returned as they are; "abc" becomes "a**".
        if (name == null || name.length() < 2) {
            return name;
        }
        StringBuilder masked = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }

    public static boolean isEmpty(String text) {
        // Only null and "" count as empty; " " does not.
        return text == null || text.length() == 0;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no network.
        return info != null && info.isConnected();
    }

    /** Whether mobile data is connected (one-click login needs it). */
    public static boolean isMobile(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The info is null on devices without mobile data.
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    public static boolean isLandscapeOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The time in seconds. */
    public static int getTimeSeconds() {
        // An int, to match startTime's type.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Whether any of the permissions is not granted. */
    public static boolean lacksPermissions(Activity activity, String[] permissions) {
        // Returns at the first permission not granted; an empty array gives false.
        for (String permission : permissions) {
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static void copyText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "text" is only the clip's description.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static void toastActivity(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
