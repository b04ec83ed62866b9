/*
 * Gathers channel and device facts as plain strings for the game shell. The ids come from
 * AppInfoUtil and turn into "" when it throws; network type and carrier come from the system
 * services. refresh re-reads clipboard attribution and copies any values it found into XYConfig.
 */
package com.xy.sdk.common.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xy.common.xysdk.util.AppInfoUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.sdk.common.bean.XYConfig;

/**
 * Channel and device facts for the game shell; the channel ids come from AppInfoUtil.
 */
public class ChannelInfo {

    public static String getAppId(Context context) {
        try {
            // Any exception from AppInfoUtil is logged and replaced by "", so callers never see a
            // failure here.
            return AppInfoUtil.getAppKey(context);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAid(Context context) {
        try {
            return AppInfoUtil.getAid(context);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * "wifi", the mobile network's subtype (e.g. "LTE") or type, or "none" when offline.
     */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A mobile network with subtype "LTE" gives "LTE"; with an empty subtype the type name,
        // such as "MOBILE", is returned.
        return TextUtils.isEmpty(info.getSubtypeName()) ? info.getTypeName() : info.getSubtypeName();
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        // Without a telephony service or operator name the result is "" rather than null.
        return name == null ? "" : name;
    }

    /**
     * Re-reads the clipboard attribution and takes its bd_vid and desgin_id into XYConfig.
     */
    public static void refresh(Context context) {
        AppInfoUtil.processClipboard(context);
        // processClipboard leaves its results in StringUtils; null means nothing was found, and
        // the stored value is kept.
        if (StringUtils.bdVid != null)
            XYConfig.bdVid = StringUtils.bdVid;
        if (StringUtils.desginId != null)
            XYConfig.desginId = StringUtils.desginId;
    }
}
