package com.xy.common.xysdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the channel keys written as text meta-data in the manifest. A key given as a number is
 * not text and reads as "", so AppInfoUtil then takes its numeric value.
 */
public class ManifestReader {

    public static String getAppKey(Context context) {
        return getString(context, "XOPENSDK_APPKEY");
    }

    public static String getAid(Context context) {
        return getString(context, "AID");
    }

    private static String getString(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A numeric meta-data value arrives as a boxed number, not a String, and so falls
            // through to "".
            if (appInfo.metaData != null && appInfo.metaData.get(key) instanceof String) {
                return appInfo.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always present; should the lookup fail anyway, the result
            // is "" as well.
            e.printStackTrace();
        }
        // No meta-data, a missing key and a non-text value all read as "".
        return "";
    }
}
