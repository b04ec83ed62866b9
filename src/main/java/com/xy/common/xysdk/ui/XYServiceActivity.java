package com.xy.common.xysdk.ui;

import android.os.Bundle;

import com.xy.common.xysdk.XYSdk;

/**
 * 客服中心: the web page settings.serviceUrl, shown in the agreement page's web view.
 */
public class XYServiceActivity extends XYUserAgreementPrivacyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras must be set before super.onCreate reads them; url is null when settings are
        // not loaded.
        getIntent().putExtra("code", "3").putExtra("title", "客服中心")
                .putExtra("url", XYSdk.settings == null ? null : XYSdk.settings.serviceUrl);
        super.onCreate(savedInstanceState);
    }
}
