package com.xy.sdk.common.web;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

/**
 * The game page's "JS" bridge. Update and download ask for storage first; the SDK's permission
 * result then shows the update dialog, whose update downloads downloadUrl (255555), or downloads downloadUrl (255566).
 */
public class BaseJsBridge {
    /**
     * Address of the game package the page last asked to update to or download.
     */
    public static String downloadUrl = "";

    protected Activity activity;
    protected WebView webView;

    public BaseJsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void close() {
        // JavascriptInterface methods are called off the UI thread, so finish is posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @JavascriptInterface
    public void updateGame(String url) {
        // The field is static so the update dialog, created later, can read it. Each call replaces
        // the previous address.
        downloadUrl = url;
        requestStorage(255555);
    }

    @JavascriptInterface
    public void downloadGame(String url) {
        downloadUrl = url;
        requestStorage(255566);
    }

    private void requestStorage(int requestCode) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Before M, storage is granted at install, so the result handler is called directly with
        // GRANTED and the same path runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        } else {
            activity.onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }
}
