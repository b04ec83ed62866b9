/*
 * Holds the shell's settings as static fields shared by the whole process, so any class reads and
 * writes them without passing an instance. FILE_CHOOSER_REQUEST_CODE ties the web chrome client's
 * file chooser to the activity result that answers it.
 */
package com.xy.sdk.common.bean;

/**
 * Process-wide settings of the game shell: filled from the application bundle in initSdk, from
 * the activity bundle and the device in loadConfig.
 */
public class XYConfig {
    /**
     * Request code BaseWebChromeClient uses when it starts the image chooser for a page.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 12202;

    public static boolean isPush;
    public static boolean isGDT;
    /**
     * Fields with an "" default read as empty rather than null before they are filled.
     */
    public static String appId = "";
    public static String aid = "";
    public static String oaid = "";
    public static boolean isTipNoti;
    public static boolean isFirst;
    public static int scale;
    public static String ginger;
    public static String loadUrl;
    public static String etype;
    public static String pushPid;
    public static String productName;
    public static boolean isShowXYPlatform;
    public static boolean isLoadAssets;
    public static boolean isGetWebBg;
    public static boolean isLinkTest;
    public static boolean isPirate;
    public static boolean mustWebGL;
    public static boolean isLandscape;
    public static boolean isSimulator;
    public static boolean isPCLogin;
    public static String extraUa = "";
    public static String gameId = "";
    public static String release;
    public static int appVersion;
    public static String appVersionName;
    public static int sdkVersion;
    public static String sdkVersionName;
    public static String packageName;
    public static String model;
    public static String mfr;
    public static String res;
    public static String netType;
    public static String carrier;
    public static String mac = "";
    public static String imei = "";
    public static String playGameUrl;
    /**
     * ChannelInfo.refresh overwrites desginId and bdVid only when the clipboard gave a non-null
     * value, so an earlier value survives otherwise.
     */
    public static String desginId = "";
    public static String bdVid = "";
}
