/*
 * Shows the logged-in user's centre page in a WebView as a floating panel. The page URL is built
 * from the SDK's current user id and token, and the activity closes at once with a toast when no
 * one is logged in. Page scripts reach native code through the JsBridge object registered as "JS",
 * which returns user info, stores key-value data, opens outside links in a browser, and asks for
 * closing, cookie clearing or a return to login. Closing and cookie clearing are posted to
 * messageHandler, so they run on the thread that created the activity. A file-chooser request from
 * the page is kept in filePathCallback until onActivityResult delivers the picked images.
 */
package com.xy.common.xysdk.ui;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.DownloadTask;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.ToastUtil;
import com.xy.common.xysdk.util.CommonUtils;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.sdk.util.AppUtils;
import com.ys.floatingitem.FloatConfig;
import com.ys.fluctuation.anim.AbsFluctuationActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatActivity extends AbsFluctuationActivity {
    /**
     * Set in onCreate, then set to null when it is torn down by either message 2 or onDestroy; the
     * null checks keep the two teardown paths from running twice.
     */
    private WebView webView;
    private boolean resumed = false;
    private boolean needLogout = false;
    private boolean isLoaded = false;
    private List<View> viewList = new ArrayList<View>();
    /**
     * Handles only file-chooser requests. The page's callback is stored and the system picker is
     * opened; returning true tells WebView that the callback will be answered later, in
     * handleFileChooserResult.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            FloatActivity.this.filePathCallback = filePathCallback;
            FloatActivity.this.openFileChooser();
            return true;
        }
    };

    WebViewClient webClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error stops the load instead of letting it continue.
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the user centre's own site loads here, next to the bridge; other sites go to the browser.
            if ("wap.sdk.example".equals(Uri.parse(url).getHost())) {
                return false;
            }
            new JsBridge().openNewWindow(url);
            return true;
        }
    };

    /**
     * Message 2, sent by the page's close call, tears down the WebView and finishes the activity.
     * Message 3, sent by clearCookie, wipes every stored cookie. Any other code is ignored.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (webView != null) {
                        // The view is detached from its parent before it is blanked and destroyed.
                        // It is then set to null so that onDestroy skips a second teardown.
                        webView.clearHistory();

                        ((ViewGroup) webView.getParent()).removeView(webView);
                        webView.loadUrl("about:blank");
                        webView.stopLoading();
                        webView.setWebChromeClient(null);
                        webView.setWebViewClient(null);
                        webView.destroy();
                        webView = null;

                        finish();
                    }
                    break;
                case 3:
                    // Sets up the cookie sync manager for this context before all cookies are
                    // removed through CookieManager.
                    CookieSyncManager.createInstance(FloatActivity.this);
                    CookieManager.getInstance().removeAllCookie();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Only results for FILECHOOSER_RESULTCODE are handled. A pending multi-file callback comes
     * first. Otherwise a single-file callback gets the picked URI, or null when the picker was
     * cancelled or returned no data, and is cleared so it fires once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri pickedUri = null;
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if ( data != null && resultCode == RESULT_OK) {
                pickedUri = data.getData();
            }
            if (filePathCallback != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (singleFileCallback != null) {
                singleFileCallback.onReceiveValue(pickedUri);
                singleFileCallback = null;
            }
        }
    }




    private ValueCallback<Uri> singleFileCallback; // 5.0以下时的文件选择回调
    private ValueCallback<Uri[]> filePathCallback; // 5.0及以上的文件选择回调

    /**
     * 处理 5.0 及以上的文件选择结果
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        // Builds the Uri array for the page: one entry per ClipData item, but a non-null data
        // string then replaces it with a single-entry array. For example, three clip items plus a
        // data string yield one Uri, and a cancelled pick yields null. The callback is answered
        // and cleared each time, so the page can ask again.
        if (requestCode == FILECHOOSER_RESULTCODE && filePathCallback != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getIdentifier(this, "layout", "xyyou_activity_float"));
        Intent intent = getIntent();
        if (intent != null) {
            // Rewrites the launch intent's extras for the base activity's animation: the id of the
            // target view, and a rotated pivot.
            int animTargetId = ResUtil.getIdentifier(this, "id", "xyyou_layoutFloat");
            intent.putExtra("anim_target_id", animTargetId);

            int pivotX = intent.getIntExtra("activity_animation_pivotx", 0);
            int pivotY = intent.getIntExtra("activity_animation_pivoty", 0);
            // If getScreenHeight returns 1080, an incoming pivot of (200, 300) becomes (780, 200):
            // the new x is height minus the old y, and the new y is the old x.
            int rotatedPivotX = FloatConfig.getScreenHeight(this) - pivotY;
            intent.putExtra("activity_animation_pivotx", rotatedPivotX);
            intent.putExtra("activity_animation_pivoty", pivotX);
        }

        webView = (WebView) findViewById(ResUtil.getIdentifier(FloatActivity.this, "id", "xyyou_webView"));

        // With no logged-in user, the WebView is never configured; a "login expired, please log in
        // again" toast is shown and the activity finishes.
        boolean isLogin = XYLoginCenter.instance().isLogined();

        if (isLogin) {
            initWebView();
            // initWebView must run before this load so that the bridge, the clients and the
            // settings are in place. The id and token travel in the query string.
            String url = "https://wap.sdk.example?userId=" + XYSdk.userInfo.id + "&token=" + XYSdk.userInfo.token;
            LogUtil.error(url);
            webView.loadUrl(url);
        } else {
            ToastUtil.showToast(this, "登录已过期，请尝试重新登录");
            finish();
        }
    }

    @Override
    public void onFloatDismissed() {
        resumed = true;
    }

    /**
     * The same teardown as message 2, without finish; it runs only if that message has not already
     * set the view to null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Several settings here are set again in configureCache and configureWindows, and the later
     * calls win; for example, the app cache path ends up as the cache directory, not the files
     * directory.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();//得到websetting
        webSettings.setTextZoom(100); // 字体基准
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //支持内容重新布局
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8"); //设置编码格式
        webSettings.setLoadsImagesAutomatically(true);

        // When offline, cached copies are used even if stale, so the page can still open; when
        // online, normal cache rules apply.
        if (AppUtils.isNetworkConnected(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //设置 缓存模式
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);

        //开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);

        //开启 Application Cache 功能
        webSettings.setAppCacheEnabled(true);

        webSettings.setAllowFileAccess(true); // 允许文件访问
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);

        webSettings.setJavaScriptEnabled(true);

        //允许文件访问
        webSettings.setAllowFileAccess(true);

        // Both file-URL access settings are applied only above API level 16.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        // Lets page media start without a tap, on API level 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // Exposed to page script as window.JS, so the page calls, for example, JS.getUserInfo();
        // on API 17 and above, only methods marked @JavascriptInterface are reachable.
        webView.addJavascriptInterface(new JsBridge(), "JS");

        String cacheDirPath = FloatActivity.this.getFilesDir().getAbsolutePath(); // 设置缓存路径
        webSettings.setAppCachePath(cacheDirPath);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Only low, medium and high densities choose a default zoom; any other density, such as
        // xhdpi, leaves the zoom unchanged.
        int density = dm.densityDpi;
        if (density == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) { // 160dpi=1dp 默认的比例
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        configureCache(webSettings);
        configureWindows(webSettings);
        webView.setWebChromeClient(chromeClient);

        webView.setWebViewClient(webClient);

        // Any download the page starts shows a long "downloading, please wait" toast. It is then
        // handed to DownloadTask with the xyyou_download_title string as its title and two empty
        // strings.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Toast.makeText(FloatActivity.this, "正在下载，请稍等。。。", Toast.LENGTH_LONG).show();
                new DownloadTask(FloatActivity.this,
                        url,
                        getResources().getString(ResUtil.getIdentifier(FloatActivity.this, "string", "xyyou_download_title")),
                        "",
                        "").start();
            }
        });
    }

    private void configureCache(WebSettings settings) {
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getCacheDir().getAbsolutePath());
    }

    private void configureWindows(WebSettings settings) {
        // With multiple windows off, a script's window.open loads in this same WebView rather than
        // asking for a new window.
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * May be called from a JavaScript thread, so the UI work is posted to the main thread.
     * needLogout is set first; then the floating ball is shown again if one exists and the
     * activity finishes. The logout itself waits until onFloatResume sees the flag.
     */
    private void dismissToLogin() {
        needLogout = true;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (FloatBallHelper.getFloatItem() != null)
                    FloatBallHelper.getFloatItem().show();   //显示 悬浮窗
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The flag is reset before logging out, so one login request causes exactly one logout.
     */
    @Override
    public void onFloatResume() {
        if (needLogout) {
            needLogout = false;
            XYLoginCenter.instance().logout(this);
        }
    }

    /**
     * Request code shared by openFileChooser and onActivityResult to recognise the picker's
     * result.
     */
    private final static int FILECHOOSER_RESULTCODE = 0;

    private void openFileChooser() {
        //以下代码是调用手机文件管理器来选择上传文件部分
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        // Limits the chooser to openable image content; the result returns through
        // onActivityResult.
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE);
    }


    /**
     * Methods are called from page script and also directly from shouldOverrideUrlLoading.
     * Teardown and cookie work are therefore routed through messageHandler rather than done in
     * place.
     */
    class JsBridge {
        @JavascriptInterface
        public void openNewWindow(String url) {
            Uri uri = Uri.parse(url);
            // Only http and https links open externally; any other scheme is ignored with no
            // feedback to the page.
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }

        /**
         * Returns JSON with uid, a fixed isthirdlogin of "0", the game id and the login token, or
         * "{}" on a JSON error. The uid comes from XYSdk.userInfo, while the token comes from the
         * login centre's current user.
         */
        @JavascriptInterface
        public String getUserInfo() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("uid", XYSdk.userInfo.id);
                obj.put("isthirdlogin", "0");
                obj.put("gid", XYPayCenter.instance().gameId);
                obj.put("token", XYLoginCenter.instance().getLoginUser().token);
            } catch (JSONException e) {
                e.printStackTrace();
                return "{}";
            }
            return obj.toString();
        }

        @JavascriptInterface
        public void showLoginPage() {
            dismissToLogin();
        }

        /**
         * Posts message 2 instead of destroying the WebView here, because WebView must be torn
         * down on its own thread.
         */
        @JavascriptInterface
        public void close() {
            messageHandler.sendEmptyMessage(2);
        }

        @JavascriptInterface
        public void setData(String key, String value) {
            CommonUtils.setData(FloatActivity.this, key, value);
        }

        /**
         * Any exception from the storage read reaches the page as an empty string.
         */
        @JavascriptInterface
        public String getData(String key) {
            try {
                return CommonUtils.getData(FloatActivity.this, key);
            } catch (Exception e) {
                return "";
            }
        }

        @JavascriptInterface
        public void removeData(String key) {
            CommonUtils.removeData(FloatActivity.this, key);
        }

        @JavascriptInterface
        public void clearData() {
            CommonUtils.clearData(FloatActivity.this);
        }

        @JavascriptInterface
        public void clearCookie() {
            messageHandler.sendEmptyMessage(3);
        }
    }
}
