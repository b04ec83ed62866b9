/*
 * Forwards lifecycle, registration and purchase events to the com.bytedance.applog AppLog library.
 * init sets a static flag and configures AppLog with the aid, the app name and a channel built
 * from StringUtils. The other methods run only once that flag is set. Every library call is
 * wrapped so exceptions are printed, not thrown.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

public class ToutiaoUtil {

    private static boolean initialized = false;
    private static String userUniqueId = "";
    public static void init(Context context,String aid, String appName) {
        LogUtil.debug("toutiao init aid=" + aid+"    appname="+appName);
        // The flag is set before the try, so it stays true even when AppLog.init throws.
        initialized = true;
        try {
            final InitConfig config = new InitConfig(aid, appName);
            config.setUriConfig(0);
            config.setEnablePlay(true);
            config.setAutoStart(true);
            // Example: appid "12" and aid "3" give the channel "12_3".
            config.setChannel(StringUtils.appid+"_"+StringUtils.aid);

            //初始化
            AppLog.init(context, config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResume(Activity act) {
        if(initialized) {
            try {
                AppLog.onResume(act);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onPause(Activity act) {
        if(initialized) {
            try {
                AppLog.onPause(act);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportPurchase(String payAmount) {
        if(initialized) {
            LogUtil.debug("上报toutiao支付数据 ");
            try {
                // payAmount must be whole-number text. "6.5" or "" throws NumberFormatException,
                // which is caught, so nothing is reported. Every other argument is a fixed
                // constant.
                GameReportHelper.onEventPurchase("元宝","元宝","1",1,"支付宝",
                        "人民币",true,Integer.parseInt(payAmount));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void reportRegister(String accountNo) {
        if(initialized) {
            LogUtil.debug("toutiao register");
            try {
                // 设置当前用户的ID
                AppLog.setUserUniqueID(accountNo);
                // 注册时调用
                GameReportHelper.onEventRegister("wechat",true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
