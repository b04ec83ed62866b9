/*
 * Runs a native-login launcher for a web game on the X5 web core. Application start sets up the
 * web core and the login/pay SDK. Activity creation shows a splash image and start button, then
 * opens the native login. A successful login builds a game URL from the token and device info and
 * loads it into the shared web view one second later. A logout blanks the page, brings the splash
 * back and re-enters login. The page calls back through the JS bridge, and file-chooser results
 * come back through onActivityResult into callbacks held on the chrome client.
 */
package com.xy;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCallback;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.SpUtil;
import com.xy.sdk.common.XYSdkBase;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.common.web.BaseJsBridge;
import com.xy.sdk.common.web.BaseWebChromeClient;
import com.xy.sdk.common.web.BaseWebViewClient;
import com.xy.sdk.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSdkHandler extends XYSdkBase {

    @Override
    public void initSdk(Application application, Bundle metaData) {
        super.initSdk(application, metaData);

        // The manifest flag forces the system WebView in place of the X5 core; it must be set
        // before the X5 environment is initialised below.
        boolean isSimulator = metaData.getBoolean("isSimulator", false);
        if(isSimulator) {
            QbSdk.forceSysWebView();
        }
        // allow the X5 core to be downloaded without Wi-Fi
        QbSdk.setDownloadWithoutWifi(true);
        // Hands the X5 setup the callback inherited from the base class, where the base records
        // readiness used later (tbsInited).
        QbSdk.initX5Environment(application, preInitCallback);

        LogUtil.debug("XYConfig.isGDT = " + XYConfig.isGDT);

        if(XYConfig.isGDT) {
            String channelAppId = metaData.getString("channelAppId", "");
            String channelAppKey = metaData.getString("channelAppKey", "");

            LogUtil.debug("XYConfig.channelAppId = " + channelAppId);
            // The key is masked in the log: an empty key logs as empty, any other as "***".
            LogUtil.debug("XYConfig.channelAppKey = " + (TextUtils.isEmpty(channelAppKey) ? "" : "***"));

            // The channel id and key reach the pay center only when XYConfig.isGDT is set.
            XYPayCenter.instance().setGDT(channelAppId, channelAppKey);
        }

        // gameId is read here because XYSdk.init receives it. startLogin also stores it later.
        XYConfig.gameId = metaData.getString("gameId", "");
        XYSdk.init(application, XYConfig.gameId, false);
    }

    @Override
    public void setupActivity(Activity activity, Bundle metaData) {
        super.setupActivity(activity, metaData);

        XYSdk.onCreate(activity);

        // With mustWebGL the base's X5 wait is raised to 30000 ms; otherwise the inherited value
        // stays.
        if(XYConfig.mustWebGL) {
            x5TimeoutMillis = 30 * 1000;
        }
    }

    @Override
    public void onCreate(final Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // getIdentifier returns a positive id only when the named drawable exists; "loginbg" wins
        // over "loading", and with neither the splash keeps whatever the base set.
        int drawableLoading = ResUtil.getIdentifier(activity, "drawable", "loading");
        int drawableGameLogo = ResUtil.getIdentifier(activity, "drawable", "loginbg");
        if(drawableGameLogo > 0) {
            ivBackground.setImageResource(drawableGameLogo);
        } else if(drawableLoading > 0) {
            ivBackground.setImageResource(drawableLoading);
        }

        // The cancel and error login callbacks leave the screen as it is, so tapping the splash is
        // what opens the login again.
        ivBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin(activity);
            }
        });

        ivStart.setVisibility(View.VISIBLE);

        int drawableStartBtn = ResUtil.getIdentifier(activity, "drawable", "h5startgame");
        ivStart.setImageResource(drawableStartBtn);

//开始按钮单独一个链接
        if(XYSdk.config != null && !TextUtils.isEmpty(XYSdk.config.playurl)) {
            XYConfig.playGameUrl = XYSdk.config.playurl;
        }
        startLogin(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        XYSdk.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        XYSdk.onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);

        XYSdk.onDestroy(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);

        XYSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    @Override
    public void exit(Activity activity) {
        // Does not call super, so the SDK's exit handling replaces the base behaviour.
        XYSdk.exit(activity);
    }

    @Override
    protected void initWebView(Activity activity) {
        super.initWebView(activity);

        // The bridge is reachable from page script as the global object "JS".
        webView.addJavascriptInterface(new JsBridge(activity, webView), "JS");
        webView.setWebChromeClient(new ProgressWebChromeClient(activity));

        // Picks the client from XYConfig.isSimulator, not from the manifest flag read in initSdk.
        if(XYConfig.isSimulator) {
            webView.setWebViewClient(new SimulatorWebViewClient(activity));
        } else {
            webView.setWebViewClient(new BaseWebViewClient(activity));
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);

        if (requestCode == XYConfig.FILE_CHOOSER_REQUEST_CODE) {
            // Null when the picker was cancelled or returned no intent; only the older single-Uri
            // callback uses it.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

            // The newer callback takes an array of Uris and, when pending, is served in preference
            // to the single-Uri one.
            if (null != ProgressWebChromeClient.uploadMessageAboveL) {
                if (requestCode != XYConfig.FILE_CHOOSER_REQUEST_CODE) {
                    return;
                }

                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String dataString = data.getDataString();
                        ClipData clipData = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            clipData = data.getClipData();
                        }
                        // Multi-select fills one Uri per clip item, for example three picked files
                        // give a three-element array.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        // A non-null data string replaces any clip list with a one-element array
                        // of that Uri.
                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                // Null is delivered on cancel so the page's chooser is answered. The field is then
                // cleared so the next chooser can register a new callback.
                ProgressWebChromeClient.uploadMessageAboveL.onReceiveValue(results);
                ProgressWebChromeClient.uploadMessageAboveL = null;
            } else if (null != ProgressWebChromeClient.uploadMessage) {
                ProgressWebChromeClient.uploadMessage.onReceiveValue(result);
                ProgressWebChromeClient.uploadMessage = null;
            }
        }
    }

    /**
     * Stores the launch parameters and starts the native login flow.
     */
    public void startLogin(final Activity activity) {
        // Writes the launch parameters as strings into preferences, where the login UI reads them.
        // appVersion is turned into text by concatenation.
        SpUtil.put(activity, "once", "none");
        SpUtil.put(activity, "macaddr", XYConfig.mac);
        SpUtil.put(activity, "aid", XYConfig.aid);
        SpUtil.put(activity, "gameid", XYConfig.gameId);
        SpUtil.put(activity, "appid", XYConfig.appId);
        SpUtil.put(activity, "design_id", XYConfig.desginId);
        SpUtil.put(activity, "version", "" + XYConfig.appVersion);
        SpUtil.put(activity, "package", activity.getPackageName());
        SpUtil.put(activity, "bd_vid", XYConfig.bdVid);
        SpUtil.put(activity, "isNativeLogin", "yes");
        SpUtil.put(activity, "imei", XYConfig.imei);
        SpUtil.put(activity, "oaid", XYConfig.oaid);
        PreferenceUtils.setIMEI(activity, XYConfig.imei);
        SpUtil.put(activity, "ball", "no");
        // Success loads the game, logout resets to the splash and loops back here, and refresh and
        // indexWeb act on the web view; cancel and error do nothing.
        XYLoginCenter.instance().xyLogin(activity, new XYLoginCallback() {
            @Override
            public void onLoginSuccess(XYUserInfo info) {
                // The token and uid are saved before the game URL is built from the same values.
                SpUtil.put(activity, "native_token", info.token);
                SpUtil.put(activity, "native_uid", info.id);
                startGame(activity, info);
            }

            @Override
            public void onLogout() {
                ivBackground.setVisibility(View.VISIBLE);
                ivStart.setVisibility(View.VISIBLE);
                // Loading about:blank clears the game page. onProgressChanged skips that URL, so
                // the splash shown just above stays visible.
                if (webView != null) {
                    webView.loadUrl("about:blank");
                }
                loadingFinished = true;
                // Login reopens at once, so the user never sees a screen with no login.
                startLogin(activity);
            }

            @Override
            public void refresh() {
                webView.reload();
            }

            @Override
            public void indexWeb() {
                // Loads a fixed loading page in place of the game URL.
                loadUrl(activity, "https://www.gameportal.example/h5platform/ios/loading2.html");
            }

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLoginError(String s) {
            }
        });
    }

    /**
     * Builds the game URL with the login data and device info, then loads it after a short delay.
     */
    private void startGame(final Activity activity, XYUserInfo info) {
        String url = XYConfig.playGameUrl + "?appid=" + XYConfig.appId + "&aid=" + XYConfig.aid + "&gameid="
                + XYConfig.gameId + "&native_token=" + info.token + "&sid=0&native_uid=" + info.id;
        String ram = AppUtils.getTotalMemory(activity);
        String cpuModel = AppUtils.getCpuHardware();
        String cpuFrequency = "" + AppUtils.getCpuCurFreq();
        JSONObject object = new JSONObject();
        String sysInfo;
        try {
            object.put("ram", ram);
            object.put("cpuModel", cpuModel);
            object.put("cpuFrequency", cpuFrequency);
            object.put("mobileModel", XYConfig.model);
            object.put("resolution", XYConfig.res);
            object.put("androidSDK", Build.VERSION.RELEASE);
            object.put("appVersion", XYConfig.appVersionName);
            // The device JSON is URL-encoded so it fits in a single query value. On either
            // exception sysinfo is empty and the URL still ends in "&sysinfo=".
            sysInfo = URLEncoder.encode(object.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
            sysInfo = "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sysInfo = "";
        }
        final String fullUrl = url + "&sysinfo=" + sysInfo;
        LogUtil.debug("isTbsInit = " + tbsInited + "   url = " + XYConfig.playGameUrl);
        // new Handler() binds to the calling thread's looper, so startGame must run on a looper
        // thread. The load then happens 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUrl(activity, fullUrl);
            }
        }, 1000L);
    }

    public void logoutUser(Activity activity) {
        // nativeLogin calls this from the page.
        XYLoginCenter.instance().logout(activity);
    }

    class JsBridge extends BaseJsBridge {

        public JsBridge(Activity activity, WebView webView) {
            super(activity, webView);
        }

        @JavascriptInterface
        @Override
        public void close() {
            super.close();
        }

        @JavascriptInterface
        public void nativeLogin(final String msg) {
            // The message text is ignored. JavaScript interface calls arrive off the UI thread, so
            // the logout is posted to it.
            loadingFinished = true;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logoutUser(activity);
                }
            });
        }

        @JavascriptInterface
        public void createRole(String roleId) {
            // Only the role id reaches the login center, passed as the role name; the server
            // fields and VIP are sent empty.
            final String svrId = "";
            final String svrName = "";
            final String roleName = roleId;
            final String roleVip = "";
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XYLoginCenter.instance().createRole(
                            activity, roleName, XYConfig.gameId, svrId, svrName, roleVip);
                }
            });
        }

        @JavascriptInterface
        public void allPay(String extraInfo, String serverName, String serverId, String productName, String price,
                    String productId, String productDesc, String gameName, String openId,
                    String mobamiOrderId, String roleName, String gameUid, String accessToken) {
            // extraInfo, serverName, openId and roleName are not forwarded. This overload sends
            // empty order and sign strings.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both pay callbacks are empty, so pay results are not handled in this class.
                    XYPayCenter.instance().startPayDialog(activity, new XYPayCallback() {
                        @Override
                        public void onPayComplete(String s) {
                        }
                        @Override
                        public void onPayError(String s) {
                        }
                    }, gameName, gameUid, productName, productDesc, serverId, accessToken, productId, price, mobamiOrderId, "", "");
                }
            });
        }

        /**
         * Java overloads are told apart by argument count from script. This 15-argument form
         * forwards the page's order and sign where the other sends "".
         */
        @JavascriptInterface
        public void allPay(String extraInfo, String serverName, String serverId, String productName, String price,
                    String productId, String productDesc, String gameName, String openId,
                    String mobamiOrderId, String roleName, String gameUid, String accessToken,
                           final String order, final String sign) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XYPayCenter.instance().startPayDialog(activity, new XYPayCallback() {
                        @Override
                        public void onPayComplete(String s) {
                        }
                        @Override
                        public void onPayError(String s) {
                        }
                    }, gameName, gameUid, productName, productDesc, serverId, accessToken, productId, price, mobamiOrderId, order, sign);
                }
            });
        }
    }


    class ProgressWebChromeClient extends BaseWebChromeClient {
        public ProgressWebChromeClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Only a fully loaded page hides the splash and start button, and only while the web
            // view exists and the splash is still showing. hideLoading runs on every 100
            // regardless.
            if(newProgress == 100) {
                if(webView != null &&
                        ivBackground.getVisibility() != View.GONE &&
                        !TextUtils.equals("about:blank", view.getUrl())) {
                    ivBackground.setVisibility(View.GONE);
                    ivStart.setVisibility(View.GONE);
                }
                hideLoading();
            }
        }
    }

    class SimulatorWebViewClient extends BaseWebViewClient {

        public SimulatorWebViewClient(Context context) {
            super(context);
        }

        /**
         * Both overloads return null, so every request loads normally and the base client's
         * interception is bypassed on simulators.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return null;
        }
    }

}
