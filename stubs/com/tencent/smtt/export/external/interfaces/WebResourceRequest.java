// Stand-in for the Tencent X5 web core's WebResourceRequest (see com.tencent.smtt.sdk.QbSdk).
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

import java.util.Map;

public interface WebResourceRequest {
    Uri getUrl();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
