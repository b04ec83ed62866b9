// Stand-in for the UC (Gism) ad-conversion SDK's entry point (obfuscated name kept as
// util.UcUtil writes it): accepts init, launch, exit and events and only logs them.
package com.gism.sdk;

import android.util.Log;

public class c {
    private static final String TAG = "Gism";

    public static void a(a_2 config) {
        Log.i(TAG, "init appId=" + config.appId + " appName=" + config.appName + " channel=" + config.channel);
    }

    public static void b() {
        Log.i(TAG, "launchApp");
    }

    public static void a() {
        Log.i(TAG, "exitApp");
    }

    public static void a(com.gism.sdk.a.b event) {
        Log.i(TAG, "event " + event);
    }
}
