/*
 * Ends the splash screen by logging and opening MainActivity through the base class's
 * goToActivity.
 */
package com.xy;

import com.xy.sdk.common.ui.BaseSplashActivity;
import com.xy.common.xysdk.util.LogUtil;

public class SplashActivity extends BaseSplashActivity {
    @Override
    public void goToMainActivity() {
        LogUtil.info("SplashActivity     goToMainActivity");
        goToActivity(MainActivity.class);
    }
}
