// Stand-in for the wrapper around the Baidu OCPC action-tracking SDK, which is not part of this
// build: it accepts the calls XYSdk makes and only logs them.
package com.xy.common.xysdk.util;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class BaiduSdk {
    private static final String TAG = "BaiduSdk";

    public static void init(Context context, long appId, String appKey) {
        Log.i(TAG, "init appId=" + appId);
    }

    public static void start() {
        Log.i(TAG, "start");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
