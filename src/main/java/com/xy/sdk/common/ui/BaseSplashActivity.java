/*
 * Shows a black full-screen splash, adding a bundled drawable when one exists. From Android 6 it
 * asks for the phone-state permission, then loads a local page in a WebView. Script on that page
 * calls back through the bridge named "JS" with hasWebgl; a value of "1" sets SdkProvider's
 * skipX5Load, and the subclass's goToMainActivity then runs, 2 seconds later if a splash image is
 * showing. Resume, pause and new-intent events are forwarded to the SdkProvider singleton.
 * Subclasses must implement goToMainActivity and can use goToActivity to move on.
 */
package com.xy.sdk.common.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.xy.sdk.common.SdkProvider;
import com.xy.sdk.common.bean.XYConfig;
import com.xy.common.xysdk.util.LogUtil;
import com.xy.common.xysdk.util.ResUtil;

public abstract class BaseSplashActivity extends Activity {

    protected WebView webView;
    protected ImageView splashImage;
    protected FrameLayout rootLayout;

    /**
     * Set only in onCreate when a drawable was found; hasWebgl reads it to choose between moving
     * on at once and waiting 2000 ms.
     */
    private boolean hasSplashImage = false;

    /**
     * 动态权限申请回调标志
     **/
    public static final int XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0x1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(4098);

        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        setContentView(rootLayout);

        // When keepScreenOn returns true, the splash finishes before creating the image or
        // WebView, so this instance never reaches hasWebgl or goToMainActivity.
        if (SdkProvider.getInstance().keepScreenOn(this)) {
            LogUtil.info("BaseSplashActivity   finish");
            finish();
            return;
        }

        // Tries drawable "loading" first and falls back to "loginbg". A result of 0 or less means
        // not found; when both are missing, no image is added and hasSplashImage stays false.
        int resId = ResUtil.getIdentifier(this, "drawable", "loading");
        if (resId <= 0) {
            resId = ResUtil.getIdentifier(this, "drawable", "loginbg");
        }
        if (resId > 0) {
            splashImage = new ImageView(this);
            splashImage.setImageResource(resId);
            splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
            rootLayout.addView(splashImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            hasSplashImage = true;
        }

        // Below Android 6 the WebView starts at once. From 6 on it starts here only if
        // READ_PHONE_STATE is already granted; otherwise onRequestPermissionsResult starts it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int selfPermissionGranted = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (selfPermissionGranted == PackageManager.PERMISSION_GRANTED) {
                initWebView();

            } else {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        } else {
            initWebView();
        }


    }

    /**
     * 初始化WebView组件并设置一些属性
     */
    private void initWebView() {
        webView = new WebView(this);
        // The bridge is registered before loadUrl so the page's script can call JS.hasWebgl, which
        // drives the rest of the flow.
        webView.addJavascriptInterface(new WebGlBridge(), "JS");
        // Index 0 puts the WebView behind any splash image already added, so the image covers the
        // page while the check runs.
        rootLayout.addView(webView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        WebSettings settings = webView.getSettings();
        settings.setTextZoom(100);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        // 8388608 bytes is 8 MB (8 × 1024 × 1024).
        settings.setAppCacheMaxSize(8388608L);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);//设置为不需要手势即可播放媒体
        }
        settings.setAppCachePath(getFilesDir().getAbsolutePath());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // Only the low, medium and high densities pick a default zoom; any other density, such as
        // xhdpi, keeps the WebView's default.
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        //cache
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(getCacheDir().getAbsolutePath());
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Nothing here moves on after a timeout; goToMainActivity runs only when this page calls
        // JS.hasWebgl.
        webView.loadUrl("file:///android_asset/web/checkWebgl.html");
    }

    /**
     * Starts cls and finishes the splash, then applies fade animations looked up by name so that
     * this switch fades instead of using the default transition.
     */
    protected void goToActivity(Class<?> cls) {
        LogUtil.info("goToActivity");
        startActivity(new Intent(this, cls));
        finish();
        overridePendingTransition(ResUtil.getIdentifier(this, "anim", "xyyou_fade_in"), ResUtil.getIdentifier(this, "anim", "xyyou_fade_out"));
    }

    /**
     * Called from hasWebgl after the WebGL check; each subclass decides which screen follows the
     * splash.
     */
    public abstract void goToMainActivity();

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback calls the superclass first and then hands this activity to
        // SdkProvider.
        SdkProvider.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkProvider.getInstance().onPause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkProvider.getInstance().onNewIntent(this, intent);
    }

    class WebGlBridge {
        /**
         * isWebGL must not be null, because equals is called on it. "1" sets skipX5Load on the
         * SdkProvider singleton; any other value leaves the flag as it was.
         */
        @JavascriptInterface
        public void hasWebgl(String isWebGL) {
            LogUtil.info("isWebGL = " + isWebGL);
            if (isWebGL.equals("1")) {
                SdkProvider.getInstance().skipX5Load = true;
            }

            // With a splash image, moving on waits 2000 ms so the image stays on screen; without
            // one, it moves on at once.
            if (hasSplashImage) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToMainActivity();
                    }
                }, 2000);
            } else {
                goToMainActivity();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only a grant for this request code continues normally. An empty grantResults array
            // throws here, and the catch below then starts the WebView anyway.
            if (requestCode == XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initWebView();
            } else {//未给权限
                // When XYConfig.isGDT is set, a denied permission stops the app: a long toast
                // explains why, and after 2000 ms the app's settings page opens and the process
                // exits. Otherwise the WebView starts without the permission.
                if (XYConfig.isGDT) {
                    Toast.makeText(this, "缺少必要的\"电话\"权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //跳到app设置界面
                            Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(localIntent);
                            finish();
                            System.exit(0);

                        }
                    }, 2000);
                } else {
                    initWebView();
                }
            }
        } catch (Exception e) {
            initWebView();
            e.printStackTrace();
        }
    }
}
