/*
 * Answers the page's file-upload requests by opening the system chooser for images. Both the newer
 * multi-file and the older single-file callbacks are stored in static fields, then the chooser is
 * started with XYConfig.FILE_CHOOSER_REQUEST_CODE so the activity's result handler can find and
 * answer them.
 */
package com.xy.sdk.common.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.xy.sdk.common.bean.XYConfig;

/**
 * Opens the file chooser for the page. The pending callback is kept here until the activity's
 * result (request XYConfig.FILE_CHOOSER_REQUEST_CODE) answers it.
 */
public class BaseWebChromeClient extends WebChromeClient {
    /**
     * Static so the activity can reach the waiting callback from its result handler without a
     * reference to this client.
     */
    public static ValueCallback<Uri> uploadMessage;
    public static ValueCallback<Uri[]> uploadMessageAboveL;

    protected Activity activity;

    public BaseWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // Returning true tells the web view the request is handled and the callback will be
        // answered later.
        uploadMessageAboveL = filePathCallback;
        openFileChooser();
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadMessage = uploadFile;
        openFileChooser();
    }

    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Only image content is offered in the chooser.
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), XYConfig.FILE_CHOOSER_REQUEST_CODE);
    }
}
