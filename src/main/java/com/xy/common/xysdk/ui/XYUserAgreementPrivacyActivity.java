/*
 * Full-screen WebView page that shows one document: the user agreement or privacy policy behind
 * two tab buttons, the anti-addiction notice, or a caller-given URL with its own title. The "code"
 * intent extra picks the mode in onCreate by setting agreementType. loadContent then reconfigures
 * the WebView and loads the URL that agreementType selects, and the tab buttons change the type
 * and reload. When a page asks for a file, onShowFileChooser stores the WebView callback and
 * starts an image chooser, and onActivityResult hands the chosen URIs back. The WebView is torn
 * down by the back button or in onDestroy.
 */
package com.xy.common.xysdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.ResUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.sdk.common.bean.XYConfig;

public class XYUserAgreementPrivacyActivity extends BaseControlActivity {
    private RelativeLayout titleBar;
    private TextView titleView;
    private Button leftButton,rightButton;
    private ImageView backButton;
    private LinearLayout leftTitleHead;
    /**
     * 0 is the agreement, 1 privacy, 2 the anti-addiction notice (XYSdk.settings.fcmurl) and 3 the
     * url extra; any other value leaves only the blank page.
     */
    private int agreementType;
    private XYUserAgreementPrivacyActivity activity;

    WebView webView;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Hides the navigation bar; with IMMERSIVE_STICKY a swipe shows it only briefly.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Orientation follows the game activity and is also stored in StringUtils.isLandScape.
        StringUtils.isLandScape= StringUtils.isLandscapeOrientation(StringUtils.gameActivity);
        if(StringUtils.isLandScape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(ResUtil.getIdentifier(this,"layout","xyyou_activity_useragreementprivacy"));

        webView = findViewById(ResUtil.getIdentifier(this,"id","xyyou_useragreementprivacy_webview"));
        Intent intent = getIntent();
        String code = intent.getStringExtra("code");
        titleBar = findViewById(ResUtil.getIdentifier(this,"id","xyyou_rl_payquery_title"));
        titleView = findViewById(ResUtil.getIdentifier(this,"id","xyyou_tv_useragreementprivacytitle"));
        backButton = findViewById(ResUtil.getIdentifier(this,"id","xyyou_iv_useragreementprivacy_back"));
        leftTitleHead = findViewById(ResUtil.getIdentifier(this,"id","xy_lly_lefttitle_head"));
        leftButton = findViewById(ResUtil.getIdentifier(this,"id","xy_lefttitle_head"));
        rightButton = findViewById(ResUtil.getIdentifier(this,"id","xy_righttitle_head"));

        TextView privacy_prompt = findViewById(ResUtil.getIdentifier(this,"id","xyyou_privacy_prompt"));

        // Code "1" leaves agreementType at its default 0, so the agreement tab loads first. A
        // missing or unknown code also loads the agreement, with the header and prompt shown as
        // the layout declares them.
        if(TextUtils.equals(code,"1")){
            titleView.setText("用户协议及隐私协议");
            leftTitleHead.setVisibility(View.VISIBLE);
            privacy_prompt.setVisibility(View.VISIBLE);
        }else if(TextUtils.equals(code,"2")){
            leftTitleHead.setVisibility(View.GONE);
            titleView.setText("关于防止未成年人沉迷游戏的通知");
            privacy_prompt.setVisibility(View.GONE);
            agreementType = 2;
        }else if(TextUtils.equals(code,"3")){
            leftTitleHead.setVisibility(View.GONE);
            titleView.setText(intent.getStringExtra("title"));
            agreementType = 3;
            // Only mode 3 sets url; otherwise it stays null and is only logged.
            url = intent.getStringExtra("url");
        }
        //返回到登录页
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same teardown as onDestroy. Setting webView to null here keeps onDestroy from
                // destroying it twice, and the view is detached from its parent before destroy.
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
                XYUserAgreementPrivacyActivity.this.finish();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(0);
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(1);
            }
        });
        // The first load happens before the styling below, which matches the state showPage(0)
        // sets: left button solid, right outlined.
        loadContent();

        ViewStyleUtils.setTextStyle(leftButton, XYTheme.buttonSize, XYTheme.buttonColor);
        leftButton.setBackground(ViewStyleUtils.createRoundDrawable(XYUserAgreementPrivacyActivity.this, leftButton,0,0,XYTheme.mainColor,0));
        ViewStyleUtils.setTextStyle(rightButton, XYTheme.buttonSize,XYTheme.mainColor);
        rightButton.setBackground(ViewStyleUtils.createStrokeBackground(XYUserAgreementPrivacyActivity.this, rightButton,0, 0,1,XYTheme.mainColor,XYTheme.transparent,0,0,0,0));
    }

    /**
     * Page 0 selects the agreement page and 1 selects the privacy page. The chosen button gets
     * the solid style and the other gets the outline style; any other value does nothing.
     */
    protected void showPage(int page){
        // Each case reloads through loadContent, which reapplies every WebView setting.
        switch (page) {
            case 0:
                agreementType = 0;
                ViewStyleUtils.setTextStyle(leftButton, XYTheme.buttonSize,XYTheme.buttonColor);
                leftButton.setBackground(ViewStyleUtils.createRoundDrawable(XYUserAgreementPrivacyActivity.this, leftButton,0,0,XYTheme.mainColor,0));
                ViewStyleUtils.setTextStyle(rightButton, XYTheme.buttonSize,XYTheme.mainColor);
                rightButton.setBackground(ViewStyleUtils.createStrokeBackground(XYUserAgreementPrivacyActivity.this, rightButton,0, 0,1,XYTheme.mainColor,XYTheme.transparent,0,0,0,0));
                loadContent();
                break;
            case 1:
                agreementType = 1;
                ViewStyleUtils.setTextStyle(rightButton, XYTheme.buttonSize,XYTheme.buttonColor);
                rightButton.setBackground(ViewStyleUtils.createRoundDrawable(XYUserAgreementPrivacyActivity.this, rightButton,0,0,XYTheme.mainColor,0));
                ViewStyleUtils.setTextStyle(leftButton, XYTheme.buttonSize,XYTheme.mainColor);
                leftButton.setBackground(ViewStyleUtils.createStrokeBackground(XYUserAgreementPrivacyActivity.this, leftButton,0, 0,1,XYTheme.mainColor,XYTheme.transparent,0,0,0,0));
                loadContent();
                break;
        }
    }

    @SuppressLint("JavascriptInterface")
    private void loadContent() {
        // Runs on every load, including each tab switch, so all settings are reapplied each time.
        WebSettings webSettings = webView.getSettings();

        webSettings.setSupportZoom(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setJavaScriptEnabled(true);
        //支持自动播放
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // On API 17 and up, scripts in file URLs cannot reach other files or other origins, while
        // setAllowFileAccess above still lets the view open file URLs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Registered under the name "JS"; JsBridge declares no methods of its own.
        webView.addJavascriptInterface(new JsBridge(), "JS");

        // configureCache below replaces this path with the cache directory, and the later call
        // wins.
        webSettings.setAppCachePath(this.getFilesDir().getAbsolutePath());

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int densityDpi = metrics.densityDpi;
        // Only 120, 160 and 240 dpi get a default zoom (CLOSE, MEDIUM, FAR); other densities keep
        // the WebView default.
        if (densityDpi == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

        } else if (densityDpi == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        configureCache(webSettings);
        configureWindows(webSettings);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        // The blank page is loaded first, so a null XYSdk.settings leaves a blank view instead of
        // the previous document.
        webView.loadUrl("about:blank");
        LogUtil.debug("url",url);

        if (XYSdk.settings == null) {
            return;
        }

        if(agreementType == 0){
            webView.loadUrl(XYSdk.settings.agreementUrl);
        }else if(agreementType == 1){
            webView.loadUrl(XYSdk.settings.privacyUrl);
        }else if(agreementType == 2){
            webView.loadUrl(XYSdk.settings.fcmurl);
        }else if(agreementType == 3){
            webView.loadUrl(url);
        }
    }

    /**
     * Repeats the storage switches from loadContent and moves the app cache path to getCacheDir.
     */
    private void configureCache(WebSettings webSettings) {
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(this.getCacheDir().getAbsolutePath());
    }

    private void configureWindows(WebSettings webSettings) {
        //不支持开启多窗口
        webSettings.setSupportMultipleWindows(false);
        //支持js打开多窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    class JsBridge {

    }

    /**
     * Back-key timing from SystemClock.uptimeMillis: [0] holds the last press handled as a page
     * back and [1] the current press.
     */
    long[] clickTimes = new long[2];
    WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so such pages are not shown.
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    };

    static ValueCallback<Uri> uploadMessage;
    static ValueCallback<Uri[]> uploadMessageAboveL;
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            XYUserAgreementPrivacyActivity.openFileChooser(XYUserAgreementPrivacyActivity.this);
            return true;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A press 1 second or more after the last handled one goes back in page history (without
        // cache) if it can, and is consumed either way. A press within 1 second finishes the
        // activity and then falls through to the default key handling. Example: with presses at
        // 5000 and 5600 ms, the first goes back and the second, 600 ms later, closes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickTimes[1] = SystemClock.uptimeMillis();
            if ((clickTimes[1]) - (clickTimes[0]) >= 1000) {
                clickTimes[0] = clickTimes[1];
                if (webView.canGoBack()) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.goBack();// 返回前一个页面
                }
                return true;
            } else {// 1秒内再次按下
                super.onBackPressed();
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileResult(int requestCode,int resultCode,Intent intent){
        Uri[] results = null;
        /***************多文件选择************************/
        if (requestCode == XYConfig.FILE_CHOOSER_REQUEST_CODE
                && uploadMessageAboveL != null) {
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri result = null;
        // A pending array callback takes priority and returns early; the single-URI callback gets
        // getData only when no array callback is stored.
        if (requestCode == XYConfig.FILE_CHOOSER_REQUEST_CODE) {
            if (intent != null && resultCode == RESULT_OK)
                result = intent.getData();
            if (uploadMessageAboveL != null) {
                handleFileResult(requestCode,resultCode,intent);
                return;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    public static void openFileChooser(Activity context) {
        // GET_CONTENT with CATEGORY_OPENABLE asks for image URIs that can be opened as streams;
        // the result returns to onActivityResult under FILE_CHOOSER_REQUEST_CODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        context.startActivityForResult(Intent.createChooser(i, "Image Chooser"), XYConfig.FILE_CHOOSER_REQUEST_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when the back button has already destroyed the WebView. Otherwise it detaches
        // the view, blanks it, stops it, drops its clients and destroys it.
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
}
