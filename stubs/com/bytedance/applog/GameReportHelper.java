// Stand-in for the ByteDance (Toutiao) AppLog game events: accepts the events util.ToutiaoUtil
// reports and only logs them.
package com.bytedance.applog;

import android.util.Log;

public class GameReportHelper {

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        Log.i(AppLog.TAG, "purchase " + name + " x" + num + " " + amount + " " + currency
                + " via " + channel + " success=" + success);
    }

    public static void onEventRegister(String method, boolean success) {
        Log.i(AppLog.TAG, "register " + method + " success=" + success);
    }
}
