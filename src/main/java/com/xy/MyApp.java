/*
 * Starts the SDK once per process from Application.onCreate with a bundle of game and channel
 * settings. MultiDex is installed when the base context is attached, and the SDK is notified in
 * onTerminate.
 */
package com.xy;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.xy.h5game.H5GameDefaults;
import com.xy.sdk.common.SdkProvider;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Keys and value types must match what initSdk reads. gameId must equal the one
        // MainActivity passes.
        Bundle bundle = new Bundle();
        bundle.putString("gameId", "190");
        bundle.putInt("touTiaoAId", 0);
        bundle.putString("touTiaoAppName", "");
        bundle.putString("UCAppId", "");  //九游appid
        bundle.putString("UCAppName", "");  //九游app名称
        bundle.putString("KuaiShouAppId", "");
        bundle.putString("KuaiShouAppName", "");
        // The only long value in the bundle; reading it with getString would return null.
        bundle.putLong("BaiduAppId", H5GameDefaults.zero);
        bundle.putString("BaiduAppKey", "");
        bundle.putString("channelGameId", "");  //  渠道提供的游戏id
        bundle.putString("channelAppId", "");  //  渠道提供的appid
        bundle.putString("channelAppKey", "");  //  渠道提供的游戏key
        bundle.putString("MIAPPID", "");  //小米appid
        bundle.putString("MIAPPKEY", "");  //小米appkey
        bundle.putString("MEIZUAPPID", "");  //魅族的appid
        bundle.putString("MEIZUAPPKEY", "");  //魅族的appkey
        bundle.putBoolean("isLoadAssets", false);
        bundle.putBoolean("isSimulator", false); //是否开启模拟器支持
        bundle.putBoolean("isPush", false);
        bundle.putBoolean("isGDT", false); //广点通
        bundle.putString("qqappid", "");  //qqID
        bundle.putString("wxappid", "");  //wxID
        bundle.putString("gameEntrance", "");

        bundle.putInt("scale", 100);
        // Runs before any activity is created, so the SDK is initialised before MainActivity calls
        // setupActivity.
        SdkProvider.getInstance().initSdk(this, bundle);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // when initSdk runs.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The platform calls onTerminate only in emulated processes, so this call cannot be relied
        // on for cleanup on devices.
        SdkProvider.getInstance().onTerminate(this);
    }

}
