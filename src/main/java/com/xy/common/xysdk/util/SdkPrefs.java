package com.xy.common.xysdk.util;

import android.content.Context;

public class SdkPrefs {

    /**
     * Returns "" when no OAID has been saved.
     */
    public static String getOaid(Context context) {
        return (String) PrefStore.get(context, "oaid", "");
    }

    /**
     * A null oaid would throw, because PrefStore dispatches on the value's class.
     */
    public static void saveOaid(Context context, String oaid) {
        PrefStore.put(context, "oaid", oaid);
    }

    public static void savePcType(Context context, String pcType) {
        PrefStore.put(context, "pcType", pcType);
    }

    public static void savePcUid(Context context, String pcUid) {
        PrefStore.put(context, "pcUid", pcUid);
    }

    public static void savePcToken(Context context, String pcToken) {
        PrefStore.put(context, "pcToken", pcToken);
    }

    /**
     * Stored as a Boolean; read it back with a Boolean default.
     */
    public static void saveFirstOpen(Context context, boolean isFirstOpen) {
        PrefStore.put(context, "isFirstOpen", isFirstOpen);
    }

    /**
     * "" means no APK path has been saved.
     */
    public static String getApkFilePath(Context context) {
        return (String) PrefStore.get(context, "apkFilePath", "");
    }

    public static void saveApkFilePath(Context context, String apkFilePath) {
        PrefStore.put(context, "apkFilePath", apkFilePath);
    }
}
