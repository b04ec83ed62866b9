/*
 * Runs an H5 game shell that shows game pages in a Tencent X5 WebView. initSdk runs once with the
 * Application: it fills static XYConfig fields, starts crash reporting, fetches an oaid and sets
 * up the WebView resource cache. setupActivity then prepares the window, the progress HUD and the
 * layout views, and loads the per-launch config into XYConfig. loadUrl either waits for the X5
 * core, with a countdown fallback that replays the same call, or creates the WebView through
 * initWebView and loads the page. The lifecycle hooks forward to the shared webView, and onDestroy
 * clears it along with any pending X5 wait.
 */
package com.xy.sdk.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bun.miitmdid.core.JLibrary;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.xy.common.xysdk.network.NetworkConfig;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.OaidHelper;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.SdkPrefs;
import com.xy.common.xysdk.DownloadTask;
import com.xy.sdk.common.dialog.UpdateDialog;
import com.xy.sdk.common.helper.ChannelInfo;
import com.xy.sdk.common.helper.MacUtil;
import com.xy.sdk.common.helper.ViewUtil;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.sdk.common.web.AssetCacheManager;
import com.xy.sdk.common.web.BaseJsBridge;
import com.xy.sdk.common.callback.XYCallback;
import com.xy.sdk.util.AppUtils;
import com.xy.sdk.util.ToastUtils;
import com.ys.soul.Soul;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public abstract class XYSdkBase {
    /**
     * Created lazily by loadUrl through initWebView and set back to null by onDestroy, so every
     * other use checks it for null first.
     */
    protected WebView webView;
    /**
     * Once true, loadUrl skips the X5 wait. preInitCallback's onViewInitFinished sets it, and so
     * does onX5Ready.
     */
    protected boolean tbsInited = false;
    /**
     * When set, loadUrl loads at once even if the X5 core cannot load yet.
     */
    public boolean skipX5Load = false;
    public boolean loadingFinished = false;

    /**
     * Built in setupActivity and null before that or if building failed. Each use is wrapped in
     * try/catch, so a missing HUD only prints a stack trace.
     */
    private KProgressHUD progressHud;
    /**
     * The countdown length while waiting for the X5 core is 11 × 1000 = 11000 ms, ticking once a
     * second.
     */
    protected int x5TimeoutMillis = 11 * 1000;
    /**
     * Non-null only while a load is waiting for the X5 core. Both onViewInitFinished and onDestroy
     * use this to tell whether a wait is pending.
     */
    private CountDownTimer x5Timer;
    /**
     * The activity and url of the load that is waiting. onX5Ready replays them through loadUrl.
     */
    private Activity pendingActivity;
    private String pendingUrl;
    public XYCallback callback = null;
    /**
     * Found in setupActivity by the id name ll_web. initWebView empties it and adds the new
     * WebView to it.
     */
    private LinearLayout webContainer;
    protected ImageView ivBackground,ivStart;

    /**
     * Expects a non-null bundle. Missing keys fall back to false, so push and GDT stay off unless
     * the bundle sets them.
     */
    public void initSdk(Application application, Bundle applicationBundle) {
        XYConfig.isPush = applicationBundle.getBoolean("isPush", false);
        XYConfig.isGDT = applicationBundle.getBoolean("isGDT", false);
        XYConfig.appId = ChannelInfo.getAppId(application);
        XYConfig.aid = ChannelInfo.getAid(application);
        // 初始化 bugly 统计
        if (NetworkConfig.isRedirected()) {
            // With the API pointed at this machine, crash reports go there too.
            CrashReport.setServerUrl(NetworkConfig.getBuildUrl() + "/bugly");
        }
        CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false);
        // The channel is appId and aid joined by a dash: appId "10" and aid "3" give "10-3".
        CrashReport.setAppChannel(application, XYConfig.appId + "-" + XYConfig.aid);
        CrashReport.setAppPackage(application, application.getPackageName());
        // The version code is sent as text, for example 25 becomes "25".
        CrashReport.setAppVersion(application, AppUtils.getAppVersionCode(application) + "");

        Soul.litBonfire(application, false);

        // An oaid is fetched only when none is stored and the API level is 28 or higher. The
        // result is saved, so later launches read it from SdkPrefs. Any failure here is logged
        // and startup continues without an oaid.
        try {
            XYConfig.oaid = SdkPrefs.getOaid(application);
            LogUtil.info("oaid = " + XYConfig.oaid);
            LogUtil.info("Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
            if (TextUtils.isEmpty(XYConfig.oaid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                JLibrary.InitEntry(application);
                new OaidHelper(new OaidHelper.OaidCallback() {
                    @Override
                    public void onOaidReceived(String oaid) {
                        LogUtil.info("oaid = " + oaid);
                        XYConfig.oaid = oaid;
                        SdkPrefs.saveOaid(application, oaid);
                    }
                }).init(application);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 初始化缓存
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(
                application);
        // The extension config starts from the library's default list. Removing "js" stops the
        // interceptor from caching script files.
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        // 过滤js文件缓存
        cacheExtensionConfig.removeExtension("js");
        builder.setCacheExtensionConfig(cacheExtensionConfig);
        // 1024 × 1024 × 1000 = 1,048,576,000 bytes, about 1000 MiB of cache.
        builder.setCacheSize(1024 * 1024 * 1000L)
                .setDebug(false);
        if (applicationBundle.getBoolean("isLoadAssets", false)) {
            // The interceptor reads from the "static" assets directory, and a background thread
            // runs AssetCacheManager's cacheAssets on the same directory so initSdk does not block
            // on it.
            String dir = "static";
            builder.setAssetsDir(dir);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    AssetCacheManager.getInstance().init(application).cacheAssets(dir);
                }
            }.start();
        }
        // The interceptor is set up only after the builder is fully configured. loadUrl later
        // calls this same instance to preload pages.
        WebViewCacheInterceptorInst.getInstance().init(builder);
    }

    // 设置全屏，保持屏幕常亮，加载启动界面，加载配置
    public void setupActivity(Activity activity, Bundle intentBundle) {
        // 避免进入游戏长时间不操作后自动退出
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 隐藏虚拟按键
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The views are looked up before loadConfig. initWebView later needs webContainer, so this
        // method must run before the first loadUrl.
        ViewUtil.applyImmersive(activity, activity.findViewById(android.R.id.content));
        // 跳过9.0普通接口反射检测
        AppUtils.disableHiddenApiWarning();
        // The HUD cannot be cancelled by the user. It stays up until hideLoading or until another
        // label is set.
        try {
            progressHud = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("请稍候...")
                    .setCancellable(false)
                    .setDimAmount(0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views are looked up by resource name through ResUtil, so the activity layout must
        // contain ll_web, iv_bg and iv_start.
        webContainer = activity.findViewById(ResUtil.getIdentifier(activity, "id", "ll_web"));
        ivBackground = activity.findViewById(ResUtil.getIdentifier(activity, "id", "iv_bg"));
        ivStart = activity.findViewById(ResUtil.getIdentifier(activity, "id", "iv_start"));

        // Runs last, after the window and views are ready, so XYConfig is filled before the first
        // loadUrl builds its user agent from it.
        loadConfig(activity, intentBundle);
    }

    public void exit(Activity activity) {
        AppUtils.showExitDialog(activity);
    }

    public void setCallback(XYCallback callback) {
        this.callback = callback;
    }


    /**
     * Sets the same keep-screen-on flag as setupActivity and always returns false.
     */
    public boolean keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppUtils.disableHiddenApiWarning();
        return false;
    }

    public void onStartIntent(Activity activity, Intent intent) {}

    public void onCreate(Activity activity, Bundle savedInstanceState) {}

    public void onRestoreState(Activity activity, Bundle savedInstanceState) {}

    /**
     * Tells the WebView the activity resumed. Before the first loadUrl, or after onDestroy, there
     * is no WebView and nothing happens.
     */
    public void onResume(Activity activity) {
        if (webView != null)
            webView.onResume();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

    /**
     * Only the storage requests are handled here: with storage granted, 255555 opens the update
     * dialog and 255566 starts the download.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 255555 && requestCode != 255566) {
            return;
        }
        // Reads the current permission state instead of grantResults, so the result holds even
        // when the granted arrays are empty.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            if (requestCode == 255555) {
                LogUtil.info("更新游戏");
                showUpdateDialog(activity);
            } else if (requestCode == 255566) {
                LogUtil.info("下载游戏");
                ToastUtils.showToast(activity, "正在下载，请稍等...");
                // The download address comes from the static downloadUrl field of BaseJsBridge at
                // the moment the permission result arrives.
                DownloadTask downloadTask = new DownloadTask(activity, BaseJsBridge.downloadUrl, "下载游戏", "", "");
                downloadTask.start();
            }
        } else {
            ToastUtils.showToast(activity, "缺少必要的\"存储\"权限！请点击\"权限\"，打开所需要的权限。");
            // The 2000 ms delay lets the toast show before the app opens its own details page in
            // Settings, finishes the activity and ends the process with System.exit(0).
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 直接跳到应用信息，引导用户授权
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                    //关闭等待页
                    activity.finish();
                    System.exit(0);
                }
            }, 2000);
        }

    }

    public void onNewIntent(Activity activity, Intent intent) {}

    public void onPause(Activity activity) {
        if (webView != null)
            webView.onPause();
    }

    /**
     * The field is nulled after destroy so that onResume, onPause and loadUrl see no WebView and
     * create a fresh one.
     */
    public void onDestroy(Activity activity) {
        // No X5 wait outlives the activity: neither its timer nor the core's callback loads the url.
        if (x5Timer != null) {
            // Cancelling the timer and setting it to null means a later onViewInitFinished sees no
            // pending wait and does not replay the load.
            x5Timer.cancel();
            x5Timer = null;
            pendingActivity = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        ToastUtils.cancelToast();
    }

    public void onConfigChanged(Activity activity, Configuration newConfig) {}

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {}

    public void onAppCreate(Application application) {}

    public void onTerminate(Application application) {}

    public void onSaveInstanceState(Activity activity, Bundle outState) {}

    public void onStart(Activity activity){};

    public void onStop(Activity activity){}

    public void onRestart(Activity activity){}

    public void onUserLeave(Activity activity){}

    public void onBackPressed(Activity activity){}

    /**
     * Shows the HUD first. If the X5 core is not ready, it stores the request and returns, and the
     * same call is repeated later. Otherwise it makes sure a WebView exists and loads the url.
     */
    public void loadUrl(Activity activity, String url) {
        showLoading();
        try {
            progressHud.setLabel("请稍候...");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.info("canLoadX5 = " + QbSdk.canLoadX5(activity));
        LogUtil.info("canLoadX5FirstTimeThirdApp = " + QbSdk.canLoadX5FirstTimeThirdApp(activity));
        // 正常X5内核已初始化，直接加载
        if (tbsInited || skipX5Load || QbSdk.canLoadX5(activity)) {
        } else {
            // Either the core's onViewInitFinished or the timer's onFinish, whichever comes first,
            // calls onX5Ready. That clears x5Timer, so the other path then does nothing.
            pendingActivity = activity;
            pendingUrl = url;
            LogUtil.info("正在加载游戏内核，请稍候...");
            ToastUtils.showToast(activity, "正在加载游戏内核，请稍候...");
            QbSdk.initX5Environment(activity, preInitCallback);
            // 设置超时 x5TimeoutMillis
            x5Timer = new CountDownTimer(x5TimeoutMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        // The cast applies before the division, so 7400 ms left shows "7" by
                        // integer division.
                        progressHud.setLabel("倒计时  " + (int) millisUntilFinished / 1000 + "  秒");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFinish() {
                    LogUtil.info(" 强制加载");
                    onX5Ready();
                }
            };
            x5Timer.start();
            // The HUD stays up during the wait, and its label shows the countdown.
            return;
        }

        // A WebView is created only once, and later calls reuse it until onDestroy clears the
        // field.
        if (webView == null) {
            LogUtil.info("初始化webview，请稍后");
            LogUtil.info("isTbsInit = " + tbsInited);
            initWebView(activity);
        }

        LogUtil.info("开始加载网页 url = " + url);
        // Logs true when getX5WebViewExtension returns null.
        LogUtil.info("getX5WebViewExtension = " + (webView.getX5WebViewExtension() == null));

        webView.loadUrl(url);

        // The preload is skipped when isSimulator is set. It passes the WebView's user agent,
        // including the suffix set in initWebView.
        if (!XYConfig.isSimulator)
            WebViewCacheInterceptorInst.getInstance().loadUrl(url,
                    webView.getSettings().getUserAgentString());
    }

    public void showLoading() {
        try {
            progressHud.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading() {

        try {
            progressHud.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lets onX5Ready replay the pending load when the X5 view init finishes.
     */
    protected QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
        @Override
        public void onCoreInitFinished() {
            LogUtil.info("onCoreInitFinished");
        }

        @Override
        public void onViewInitFinished(boolean success) {
            LogUtil.info("onViewInitFinished = " + success);
            // tbsInited is set whether init succeeded or not, so later loads never wait again in
            // this process.
            tbsInited = true;
            if (x5Timer != null) {
                onX5Ready();
            }
        }
    };

    /**
     * The timer is cleared before re-entering loadUrl so the pending load fires only once.
     * Setting tbsInited makes loadUrl take the direct path.
     */
    private void onX5Ready() {
        if (x5Timer != null)
            x5Timer.cancel();
        x5Timer = null;
        tbsInited = true;
        // Replays the stored request. Because tbsInited is now true, loadUrl takes the direct path
        // and creates the WebView.
        loadUrl(pendingActivity, pendingUrl);
    }

    protected void showUpdateDialog(Activity activity){
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // The layout, ids and strings are all looked up by name, so show_update_app, tv_title,
        // tv_content, download_title and download_dialog_content must exist in the app's
        // resources.
        View updateDialog = layoutInflater.inflate(ResUtil.getIdentifier(activity, "layout", "show_update_app"), null);
        TextView textTitle = updateDialog.findViewById(ResUtil.getIdentifier(activity, "id", "tv_title"));
        textTitle.setText(activity.getString(ResUtil.getIdentifier(activity, "string", "download_title")));

        TextView textContent = updateDialog.findViewById(ResUtil.getIdentifier(activity, "id", "tv_content"));
        textContent.setText(activity.getString(ResUtil.getIdentifier(activity, "string", "download_dialog_content")));
        //当内容过长时滚动显示
        textContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        UpdateDialog dialog = new UpdateDialog(activity, false, updateDialog, "");
        dialog.show();
    }

    // 全局配置加载
    protected void loadConfig(Activity activity, Bundle intentBundle) {
        // Expects a non-null bundle. getInt("scale") gives 0 when the key is missing, and the
        // string keys fall back to "".
        XYConfig.isTipNoti = SdkPrefs.isTipNoti(activity);
        XYConfig.isFirst = SdkPrefs.isFirst(activity);

        XYConfig.scale = intentBundle.getInt("scale");
        XYConfig.ginger = intentBundle.getString("ginger", "");
        // 游戏启动链接
        XYConfig.loadUrl = intentBundle.getString("loadUrl", "");
        XYConfig.etype = intentBundle.getString("etype", "");
        // 推送标识ID
        XYConfig.pushPid = intentBundle.getString("pushPid", "");
        // 产品名称
        XYConfig.productName = intentBundle.getString("productName", "");
        // 是否显示平台logo
        XYConfig.isShowXYPlatform = intentBundle.getBoolean("isShowXYPlatform", true);
        // 是否缓存静态资源
        XYConfig.isLoadAssets = intentBundle.getBoolean("isLoadAssets", false);
        // 是否加载背景图片
        XYConfig.isGetWebBg = intentBundle.getBoolean("isGetWebBg", true);
        // 是否使用测试环境
        XYConfig.isLinkTest = intentBundle.getBoolean("isLinkTest", false);
        XYConfig.isPirate = intentBundle.getBoolean("isPirate", false);
        // 是否要求WebGL
        XYConfig.mustWebGL = intentBundle.getBoolean("mustWebGL", false);
        // 是否横屏
        XYConfig.isLandscape = intentBundle.getBoolean("isLandscape", false);
        // 是否适用于模拟器
        XYConfig.isSimulator = intentBundle.getBoolean("isSimulator", false);
        // 是否PC登陆
        XYConfig.isPCLogin = intentBundle.getBoolean("isPCLogin", false);
        // user-agent 尾部添加的字符串
        XYConfig.extraUa = intentBundle.getString("extraUa", "");
        // 游戏ID
        XYConfig.gameId = intentBundle.getString("gameId", "");
        // Android 系统版本
        XYConfig.release = Build.VERSION.RELEASE;
        // app版本信息
        XYConfig.appVersion = AppUtils.getAppVersionCode(activity);
        XYConfig.appVersionName = AppUtils.getAppVersionName(activity);
        // 平台sdk 版本信息
        XYConfig.sdkVersion = 1;
        XYConfig.sdkVersionName = "1.0";
        // appId and aid are read again from the activity, replacing the values initSdk set.
        XYConfig.appId = ChannelInfo.getAppId(activity);
        XYConfig.aid = ChannelInfo.getAid(activity);
        XYConfig.packageName = activity.getPackageName();

        XYConfig.model = Build.MODEL;
        XYConfig.mfr = Build.MANUFACTURER;

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The resolution is stored as width*height in pixels, for example "1080*2340".
        XYConfig.res = dm.widthPixels + "*" + dm.heightPixels;
        XYConfig.netType = ChannelInfo.getNetType(activity);
        XYConfig.carrier = ChannelInfo.getCarrier(activity);
        XYConfig.mac = MacUtil.getMac(activity);
        ChannelInfo.refresh(activity);

        // 读取保存的imei，为空时重新获取
        XYConfig.imei = SdkPrefs.getImei(activity);
        // The device id is looked up only when none is stored. loadImei saves its result, so later
        // launches read it from SdkPrefs.
        if (TextUtils.isEmpty(XYConfig.imei)) {
            loadImei(activity);
        }
        LogUtil.info("imei = " + XYConfig.imei);
    }

    @SuppressLint("MissingPermission")
    private void loadImei(Activity activity) {
        TelephonyManager tMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            XYConfig.imei = tMgr != null ? tMgr.getDeviceId() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(XYConfig.imei)
                || XYConfig.imei.equals("null")) {
            XYConfig.imei = AppUtils.getDeviceId();
        }
        LogUtil.info(XYConfig.imei);
        SdkPrefs.saveImei(activity, XYConfig.imei);
    }

    /**
     * Clears webContainer and creates a new WebView. The view is added inside the notch callback
     * with margins, or full size if that call throws. The settings below apply to the WebView
     * object either way.
     */
    protected void initWebView(final Activity activity) {
        webContainer.removeAllViews();
        webView = new WebView(activity);
        try {
            com.smarx.notchlib.NotchManager.getInstance().getNotchInfo(activity, new com.smarx.notchlib.NotchScreen.NotchCallback() {
                @Override
                public void onResult(com.smarx.notchlib.NotchScreen.NotchInfo notchInfo) {
                    LogUtil.info("Is this screen notch? " + notchInfo.hasNotch);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (notchInfo.hasNotch) {
                        // Only the first notch rectangle is used to compute the margin.
                        Rect rect = notchInfo.notchRects.get(0);
                        int orientation = activity.getResources().getConfiguration().orientation;
                        WindowManager windowManager = activity.getWindowManager();
                        int width = windowManager.getDefaultDisplay().getWidth();
                        int height = windowManager.getDefaultDisplay().getHeight();
                        LogUtil.info("screen width=  " + width);
                        LogUtil.info("screen height=  " + height);
                        LogUtil.info("notch screen Rect =  " + rect.toShortString());
                        int[] locationInWindow = new int[2];
                        int[] locationOnScreen = new int[2];
                        webContainer.getLocationInWindow(locationInWindow);
                        webContainer.getLocationOnScreen(locationOnScreen);
                        LogUtil.info("screen   location[0] = " + locationInWindow[0]);
                        LogUtil.info("screen   location[1] = " + locationInWindow[1]);
                        LogUtil.info("screen   location1[0] = " + locationOnScreen[0]);
                        LogUtil.info("screen   location1[1] = " + locationOnScreen[1]);
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // In landscape the left margin is the notch's right edge unless the
                            // container already starts there: with a notch rect whose right is 80
                            // and the container at x = 0, the margin is 80 px.
                            if (rect.right != locationOnScreen[0])
                                // 横屏时左侧让出凹口宽度
                                params.setMargins(rect.right, 0, 0, 0);
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // In portrait the same rule uses the notch's bottom edge as the top
                            // margin, compared with the container's y on screen.
                            if (rect.bottom != locationOnScreen[1])
                                // 竖屏时顶部让出凹口高度
                                params.setMargins(0, rect.bottom, 0, 0);
                        }
                    }
                    webContainer.addView(webView, params);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            webContainer.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        WebSettings webSettings = webView.getSettings();

        // 设置ua -version版本号，xy_appid 游戏ID
        String ua = webSettings.getUserAgentString();
        // The suffix has no "=" after version: version code 12, appId "10" and an empty extraUa
        // give "<ua>;version12;xy_appid=10".
        webSettings.setUserAgentString(ua + ";version" + XYConfig.appVersion + ";xy_appid=" + XYConfig.appId + XYConfig.extraUa);
        LogUtil.info("UserAgent = " + ua + ";version" + XYConfig.appVersion + ";xy_appid=" + XYConfig.appId + XYConfig.extraUa);

        webSettings.setTextZoom(100);// 不随系统字体大小变化
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        // 没网 优先读取缓存
        if (AppUtils.isNetworkConnected(activity)) {
            // The cache mode is chosen once, from the network state when the WebView is created.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setDomStorageEnabled(true);// 开启本地DOM存储
        webSettings.setDatabaseEnabled(true);   // 开启数据库缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);// 开启文件读取
        // 8388608 bytes = 8 × 1024 × 1024, an 8 MiB app cache limit.
        webSettings.setAppCacheMaxSize(8388608);
        webSettings.setJavaScriptEnabled(true);
        // 允许webview对文件的操作
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // The app cache path is set again further down to the cache directory, and that later call
        // is the one in effect.
        webSettings.setAppCachePath(activity.getFilesDir().getAbsolutePath());

        // 按屏幕密度设置默认缩放
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // Densities other than low, medium and high keep the WebView's default zoom.
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        //自定义缓存目录
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(activity.getCacheDir().getAbsolutePath());

        // Pages may open windows from JavaScript without a gesture, but multiple windows are not
        // supported, so no separate window is created for them.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

    }

}
