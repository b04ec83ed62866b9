// Stand-in for the Tencent X5 web core's ValueCallback (see QbSdk): the system WebView's own.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
