// Stand-in for the Tencent X5 web core's WebChromeClient (see QbSdk): called by the stand-in
// WebView from the system WebView's client.
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    /**
     * Return true to keep filePathCallback and answer it later.
     */
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }

    /**
     * Older X5 cores ask for a single file this way; the system WebView never does.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }

    public static class FileChooserParams {
    }
}
