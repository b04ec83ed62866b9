// Stand-in for the Tencent X5 (TBS) web core's QbSdk: this build has no X5 core, so every web
// view runs on the system WebView and the core reports itself as not loadable.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5Loaded);
    }

    public static boolean canLoadX5(Context context) {
        return false;
    }

    public static boolean canLoadX5FirstTimeThirdApp(Context context) {
        return false;
    }

    /**
     * Reports, later on the main thread, that the core is set up and the views run without X5.
     */
    public static void initX5Environment(Context context, final PreInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCoreInitFinished();
                    callback.onViewInitFinished(false);
                }
            }
        });
    }

    public static void forceSysWebView() {
    }

    public static void setDownloadWithoutWifi(boolean allow) {
    }
}
