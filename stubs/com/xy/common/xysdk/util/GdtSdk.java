// Stand-in for the wrapper around the GDT (广点通) conversion-tracking SDK, which is not part of
// this build: it accepts the calls XYSdk makes and only logs them.
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class GdtSdk {
    private static final String TAG = "GdtSdk";

    public static void init(Context context, String id, String secret) {
        Log.i(TAG, "init id=" + id);
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
