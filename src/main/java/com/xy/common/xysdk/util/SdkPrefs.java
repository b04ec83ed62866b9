/*
 * Named accessors over SpUtil for values the SDK keeps in its "share_date" preferences: the OAID,
 * a pc type, uid and token, a first-open flag, a notice flag, the IMEI and an APK path. Each
 * getter passes a default whose type chooses the preference type, so each key must always be
 * stored with that same type.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

public class SdkPrefs {

    public static String getOaid(Context context) {
        // Returns "" when no OAID has been saved.
        return (String) SpUtil.get(context, "oaid", "");
    }

    /**
     * A null oaid would throw, because SpUtil dispatches on the value's class.
     */
    public static void saveOaid(Context context, String oaid) {
        SpUtil.put(context, "oaid", oaid);
    }

    public static void savePcType(Context context, String pcType) {
        SpUtil.put(context, "pcType", pcType);
    }

    public static void savePcUid(Context context, String pcUid) {
        SpUtil.put(context, "pcUid", pcUid);
    }

    public static void savePcToken(Context context, String pcToken) {
        SpUtil.put(context, "pcToken", pcToken);
    }

    public static void saveFirstOpen(Context context, boolean isFirstOpen) {
        // Passing false here makes isFirst return false on every later call.
        SpUtil.put(context, "isFirstOpen", isFirstOpen);
    }

    /**
     * True until saveFirstOpen(false).
     */
    public static boolean isFirst(Context context) {
        // The cast needs a boolean under this key. SharedPreferences throws ClassCastException if
        // the key holds another type.
        return (Boolean) SpUtil.get(context, "isFirstOpen", true);
    }

    public static boolean isTipNoti(Context context) {
        // Defaults to false when the key was never written.
        return (Boolean) SpUtil.get(context, "isTipNoti", false);
    }

    /**
     * Returns "" when no IMEI has been saved.
     */
    public static String getImei(Context context) {
        return (String) SpUtil.get(context, "imei", "");
    }

    public static void saveImei(Context context, String imei) {
        SpUtil.put(context, "imei", imei);
    }

    public static String getApkFilePath(Context context) {
        // Returns "" when no path has been saved.
        return (String) SpUtil.get(context, "apkFilePath", "");
    }

    public static void saveApkFilePath(Context context, String apkFilePath) {
        SpUtil.put(context, "apkFilePath", apkFilePath);
    }
}
