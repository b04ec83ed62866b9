// Stand-in for the Kuaishou ad-monitor SDK's entry point (obfuscated name kept as
// util.KuaishouUtil writes it): accepts init, activation, register, purchase and page events and
// only logs them.
package com.kwai.monitor.f;

import android.app.Activity;
import android.util.Log;

public class c {
    private static final String TAG = "KwaiMonitor";

    public static void a(d config) {
        Log.i(TAG, "init appId=" + config.appId + " appName=" + config.appName + " channel="
                + config.channel + " oaid=" + (config.oaidProvider == null ? null : config.oaidProvider.a()));
    }

    public static void a() {
        Log.i(TAG, "activate");
    }

    public static void b() {
        Log.i(TAG, "register");
    }

    public static void a(double money) {
        Log.i(TAG, "pay " + money);
    }

    public static void a(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void b(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }
}
