/*
 * Lets the game page's GET requests be served from the shared cache interceptor instead of the
 * network. Requests by other methods and any URL the interceptor does not answer return null,
 * which lets the web view load them normally.
 */
package com.xy.sdk.common.web;

import android.content.Context;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * Answers the game page's GET requests from the shared web cache where it can.
 */
public class BaseWebViewClient extends WebViewClient {
    protected Context context;

    public BaseWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only GET requests are looked up in the cache.
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        android.webkit.WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        // The interceptor gives a platform WebResourceResponse; its mime type, encoding and data
        // are copied into the X5 response type this client must return.
        return response == null ? null
                : new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
    }
}
