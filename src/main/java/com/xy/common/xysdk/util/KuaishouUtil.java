/*
 * Forwards app lifecycle, registration and purchase events to the com.kwai.monitor library. init
 * sets a static flag and then configures the library through a builder chain. Every other method
 * does nothing until that flag is set, so init must run first. Each library call sits in its own
 * try, so exceptions are printed and never reach the caller.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;

public class KuaishouUtil {

    private static boolean initialized = false;

    public static void init(final Activity act, String aid, String appname) {
        LogUtil.debug("kuaishou init aid=" + aid + "    appname=" + appname);
        // The flag is set before the try, so it stays true even if setup throws. Later calls then
        // still reach the library and depend on their own catch.
        initialized = true;
        try {
            // The builder receives the activity, aid, appname, StringUtils.appid followed directly
            // by StringUtils.aid, false, and an object that returns the OAID.
            com.kwai.monitor.f.c.a(
                    com.kwai.monitor.f.d.a_2.a(act)
                            .a(aid)
                            .b(appname)
                            .c(StringUtils.appid + StringUtils.aid)
                            .a(false)
                            .a(new com.kwai.monitor.f.b() {
                                @Override
                                public String a() {
                                    // StringUtils.oaid is read when this method runs, not when
                                    // init runs, so an OAID that arrives after init is still
                                    // returned.
                                    return StringUtils.oaid;
                                }
                            })
                            .a()
            );
            com.kwai.monitor.f.c.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportPurchase(String money) {
        if(initialized) {
            LogUtil.debug("上报kuaishou支付数据 ");
            try {
                // money must parse as a double, so "6" becomes 6.0. Text that is not a number
                // throws NumberFormatException; the catch prints it and nothing is reported.
                com.kwai.monitor.f.c.a(
                        Double.parseDouble(money)
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportRegister() {
        if(initialized) {
            LogUtil.debug("上报kuaishou注册数据 ");
            try {
                com.kwai.monitor.f.c.b();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onResume(Activity act) {
        if(initialized) {
            LogUtil.debug("kuaishou resume");
            try {
                com.kwai.monitor.f.c.a(act);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void onPause(Activity act) {
        if(initialized) {
            LogUtil.debug("kuaishou pause");
            try {
                com.kwai.monitor.f.c.b(act);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
