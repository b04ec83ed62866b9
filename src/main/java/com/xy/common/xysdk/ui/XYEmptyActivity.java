/*
 * Shows an empty layout and immediately starts the one-click login, passing the intent's isFirst
 * flag, which is false when absent.
 */
package com.xy.common.xysdk.ui;

import android.os.Bundle;

import com.xy.common.xysdk.util.ResUtil;

public class XYEmptyActivity extends BaseControlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getIdentifier(this, "layout", "activity_empty"));

        boolean isFirst = getIntent().getBooleanExtra("isFirst", false);
        OneClickLoginManager.getInstance().login(this, isFirst);
    }
}
