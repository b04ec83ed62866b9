package com.xy;

import com.xy.sdk.common.ui.BaseSplashActivity;
import com.xy.sdk.util.LogUtils;

public class SplashActivity extends BaseSplashActivity {
    @Override
    public void goToMainActivity() {
        LogUtils.log("SplashActivity     goToMainActivity");
        // Hands off from the splash screen to MainActivity, which starts the SDK.
        goToActivity(MainActivity.class);
    }
}
