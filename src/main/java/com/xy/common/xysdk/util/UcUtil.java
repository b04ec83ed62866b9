/*
 * Reports app launch, app exit, role creation, payment and registration to the com.gism.sdk
 * library. init sets a static flag and builds a config with gameId, gameKey and a string made from
 * StringUtils.appid and StringUtils.aid. launchApp, exitApp, createRole and reportPayment do
 * nothing until that flag is set. register and registerUser send regardless of it. Library
 * exceptions are printed and kept from the caller.
 */
package com.xy.common.xysdk.util;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

public class UcUtil {

    private static boolean initialized = false;
    /**
     * Holds the role id that createRole last sent. It blocks an immediate repeat and is cleared
     * after five seconds.
     */
    private static String lastRoleId = "";

    public static void init(Application app, String gameId,String gameKey) {
        LogUtil.debug("UC init");
        initialized = true;
        try {
            com.gism.sdk.c.a(com.gism.sdk.a_2.a(app)
                    .a(gameId)
                    .b(gameKey)
                    .c(StringUtils.appid+"-"+StringUtils.aid)
                    .a());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 启动应用
     */
    public static void launchApp() {
        if(initialized) {
            try {
                LogUtil.debug("上报uc launchApp");
                com.gism.sdk.c.b();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 退出应用
     */
    public static void exitApp() {
        if(initialized) {
            try {
                LogUtil.debug("上报uc exitApp");
                com.gism.sdk.c.a();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void createRole(String roleId) {
        if(initialized) {
            try {
                LogUtil.debug("上报uc创角数据 = " + roleId);
                // Trace: createRole("r1") sends and stores "r1". A second createRole("r1") within
                // 5 s sends nothing and clears lastRoleId, so a third call sends again.
                if(!TextUtils.equals(lastRoleId,roleId)) {
                    com.gism.sdk.c.a(((com.gism.sdk.a.b.a_2) com.gism.sdk.b.c().a("createRole").a("uid", roleId)).b());
                    lastRoleId = roleId;
                } else {
                    lastRoleId = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // new Handler() binds to the calling thread's Looper. It sits outside the try, so
            // calling from a thread without a Looper throws RuntimeException to the caller. Each
            // call schedules its own reset.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastRoleId = "";
                }
            },5000);
        }
    }

    public static void reportPayment(String payAmount) {
        if(initialized) {
            LogUtil.debug("上报uc支付数据 "+ payAmount);
            try {
                com.gism.sdk.c.a(
                        com.gism.sdk.b.b().a(true).a(Float.parseFloat(payAmount)).b()
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void registerUser() {
        // Always reports the registration way as "mobile".
        UcUtil.register("mobile");
    }

    public static void register(String regway) {
        // No initialized check here, so this calls the library even before init. Any exception
        // that results is printed by the catch.
        LogUtil.debug("上报uc appUCRegister");
        try {
            com.gism.sdk.c.a(com.gism.sdk.b.a().a(true).a(regway).b());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
