/*
 * Hosts the game screen and hands it over to the SdkProvider singleton. onCreate sets a fade
 * transition, the layout, launch options and a callback, then starts the SDK. Every other override
 * calls the framework method first and then forwards the same arguments with this activity. The
 * exception is Back, which goes straight to the SDK's exit routine.
 */
package com.xy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xy.h5game.R;
import com.xy.sdk.common.SdkProvider;
import com.xy.sdk.common.callback.XYCallback;
import com.xy.common.xysdk.util.ResUtil;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Animation IDs are looked up by name through ResUtil rather than through generated R
        // constants.
        int resId = ResUtil.getIdentifier(this, "anim", "xyyou_fade_in");
        int resId2 = ResUtil.getIdentifier(this, "anim", "xyyou_fade_out");
        // Called before super.onCreate so the fade applies to the transition that is opening this
        // activity.
        overridePendingTransition(resId, resId2);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Launch options read by setupActivity. gameId and scale repeat the values MyApp passes
        // to initSdk and should be kept in step.
        Bundle bundle = new Bundle();
        bundle.putInt("scale", 100);
        bundle.putString("gameId", "190");
        bundle.putString("etype", "android");
        bundle.putString("extraUa", "");
        bundle.putString("ginger", "one");
        bundle.putString("pushPid", "");
        bundle.putString("productName", "元宝");
        bundle.putBoolean("isLandscape", false);  //是否横屏
        bundle.putBoolean("isSimulator", false);  //是否开启模拟器支持
        bundle.putBoolean("isLoadAssets", false);  //是否加载资源
        bundle.putBoolean("mustWebGL", false);
        bundle.putBoolean("isPCLogin", false); //是否开启PC端登陆
        bundle.putBoolean("isPirate", false);
        bundle.putBoolean("isShowXYPlatform", true);
        bundle.putBoolean("isGetWebBg", true);  //是否接受网页设置背景
        bundle.putBoolean("isLinkTest", false);  //是否连接测试服
        bundle.putString("loadUrl", ""); //强制加载地址
        // Both methods are empty, so success and failure reports from the SDK are ignored in this
        // class. Setting the callback first puts it in place before setupActivity and onCreate
        // run.
        SdkProvider.getInstance().setCallback(new XYCallback() {
            @Override
            public void onSuccess(int type, Bundle data) {
            }

            @Override
            public void onFail(int type, String message) {
            }
        });
        // setupActivity receives the options before onCreate shows the splash and starts login.
        SdkProvider.getInstance().setupActivity(this, bundle);
        // Passes the framework's saved state unchanged, which is null on a fresh start.
        SdkProvider.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        // super runs before the SDK call here and in the overrides below, so the SDK always sees
        // state the framework has already handled.
        super.onResume();
        SdkProvider.getInstance().onResume(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        SdkProvider.getInstance().onStart(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        SdkProvider.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkProvider.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkProvider.getInstance().onRestart(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent still returns the launching intent; the new one
        // reaches only the SDK.
        SdkProvider.getInstance().onNewIntent(this, intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK receives every result, including request codes it did not start, and must filter
        // them itself.
        SdkProvider.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        // By the time the SDK is told, the framework has already torn down the activity.
        super.onDestroy();
        SdkProvider.getInstance().onDestroy(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkProvider.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reached only for changes the manifest declares as handled; otherwise the activity is
        // recreated and onCreate runs again.
        SdkProvider.getInstance().onConfigChanged(this, newConfig);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SdkProvider.getInstance().onWindowFocusChanged(this, hasFocus);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkProvider.getInstance().onSaveInstanceState(this, outState);
    }


    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity by default; the SDK's exit
        // path handles it.
        SdkProvider.getInstance().exit(this);
    }

}
