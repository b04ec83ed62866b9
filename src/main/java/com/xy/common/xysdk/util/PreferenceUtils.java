package com.xy.common.xysdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.data.XYAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录相关的本地设置
 * Stored through SpUtil, in the same file and under the same keys ("imei", "macaddr",
 * "native_uid") that the app shell writes at start-up and after a login.
 */
public class PreferenceUtils {

    public static String getIMEI(Context context) {
        // The app shell writes the same key, so a value it stored is read here.
        return (String) SpUtil.get(context, "imei", "");
    }

    public static void setIMEI(Context context, String imei) {
        SpUtil.put(context, "imei", imei);
    }

    public static String getMacAddr(Context context) {
        return (String) SpUtil.get(context, "macaddr", "");
    }

    /**
     * The login mode last used (XYLoginDialogActivity's MODE_* values); 0 when none is saved.
     */
    public static int getLoginConfig(Context context) {
        // A saved mode of 0 cannot be told apart from no saved mode.
        return (Integer) SpUtil.get(context, "loginConfig", 0);
    }

    public static void setLoginConfig(Context context, int mode) {
        SpUtil.put(context, "loginConfig", mode);
    }

    /**
     * Remember-password is on until the user turns it off.
     */
    public static boolean isRecodePassword(Context context) {
        // Defaults to true, so a fresh install remembers the password.
        return (Boolean) SpUtil.get(context, "recodePassword", true);
    }

    public static void setRecodePassword(Context context, boolean recode) {
        SpUtil.put(context, "recodePassword", recode);
    }

    public static boolean isAutoLogin(Context context) {
        // Off until it is set.
        return (Boolean) SpUtil.get(context, "autoLogin", false);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        SpUtil.put(context, "autoLogin", autoLogin);
    }

    /**
     * True after the user logged out, so the login form shows instead of an automatic login.
     */
    public static boolean isUserLogout(Context context) {
        return (Boolean) SpUtil.get(context, "userLogout", false);
    }

    public static void setUserLogout(Context context, boolean logout) {
        SpUtil.put(context, "userLogout", logout);
    }

    public static String getMobileAutoToken(Context context) {
        return (String) SpUtil.get(context, "mobileAutoToken", "");
    }

    public static void setMobileAutoToken(Context context, String token) {
        SpUtil.put(context, "mobileAutoToken", token);
    }

    /**
     * Id of the user last logged in.
     */
    public static String getUid(Context context) {
        // Written by the app shell after a login; "" before any login.
        return (String) SpUtil.get(context, "native_uid", "");
    }

    /**
     * 0 until the user agreement has been accepted.
     */
    public static int getUserAgreem(Context context) {
        // Any value other than 0 means the agreement was accepted.
        return (Integer) SpUtil.get(context, "userAgreem", 0);
    }

    public static void setUserAgreem(Context context, int agreem) {
        SpUtil.put(context, "userAgreem", agreem);
    }

    /**
     * Never null; empty when no list is saved.
     */
    public static List<XYAccount> getAccountList(Context context) {
        // The list is kept as one JSON string. Gson gives null for the "" default, hence the check
        // below.
        String json = (String) SpUtil.get(context, "accountList", "");
        List<XYAccount> accounts = new Gson().fromJson(json, new TypeToken<List<XYAccount>>() {
        }.getType());
        // A new empty list each time, so a caller can add to it and save it back.
        return accounts == null ? new ArrayList<XYAccount>() : accounts;
    }

    public static void setAccountList(Context context, List<XYAccount> accounts) {
        // Replaces the whole stored list with the caller's list.
        SpUtil.put(context, "accountList", new Gson().toJson(accounts));
    }
}
