/*
 * Gathers shared constants in one interface: string keys, and the integer result codes 0 to 9 for
 * init, login, logout, pay and exit, each as a success and failure pair. Every string key holds
 * its own field name as its value, except kingNetCallBackUrl and kingNetOrderId, whose values
 * differ from their names. The string keys cover settings, device details, role and server data,
 * payment and order fields. The integer codes report which step finished and whether it worked.
 */
package com.xy.sdk.common.callback;

public interface XYFlag {
    String ginger = "ginger";
    String BaiduAppKey = "BaiduAppKey";
    String BaiduAppId = "BaiduAppId";
    String UCAppId = "UCAppId";
    String UCAppName = "UCAppName";
    String MIAPPID = "MIAPPID";
    String MIAPPKEY = "MIAPPKEY";
    String MEIZUAPPID = "MEIZUAPPID";
    String MEIZUAPPKEY = "MEIZUAPPKEY";
    String KuaiShouAppId = "KuaiShouAppId";
    String KuaiShouAppName = "KuaiShouAppName";
    String touTiaoAId = "touTiaoAId";
    String touTiaoAppName = "touTiaoAppName";
    String channelGameId = "channelGameId";
    String channelAppId = "channelAppId";
    String channelAppKey = "channelAppKey";
    String mustWebGL = "mustWebGL";
    String loadUrl = "loadUrl";
    String loginBg = "loginBg";
    String loginBgUrl = "loginBgUrl";

    String isLoadAssets = "isLoadAssets";
    String isGetWebBg = "isGetWebBg";
    String etype = "etype";
    String isSimulator = "isSimulator";

    String isGDT = "isGDT";
    String isPirate = "isPirate";
    // 是否是pc登陆
    String isPCLogin = "isPCLogin";
    String isLandscape = "isLandscape";
    String isShowXYPlatform = "isShowXYPlatform";
    String isShowHistroyLogin = "isShowHistroyLogin";
    // 是否测试
    String isLinkTest = "isLinkTest";
    String pcToken = "pcToken";
    String pcUid = "pcUid";
    String webChannelVersion = "webChannelVersion";
    // web缩放比例
    String scale = "scale";
    String isFirstOpen = "isFirstOpen";
    String isPush = "isPush";
    String pushPid = "pushPid";
    String pcType = "pcType";
    String payMoney = "payMoney";
    String qqappid = "qqappid";
    String wxappid = "wxappid";
    String signature = "signature";
    String roleId = "roleId";
    String roleName = "roleName";
    String roleLevl = "roleLevl";
    String serverId = "serverId";
    String serverName = "serverName";
    String productName = "productName";
    String gameId = "gameId";
    String gameEntrance = "gameEntrance";
    String bdVid = "bdVid";

    String ysdkAmount = "ysdkAmount";
    String ysdkBalance = "ysdkBalance";

    String imei = "imei";
    String oaid = "oaid";
    String extraUa = "extraUa";

    /**
     * Even codes mean success and the next odd code is the matching failure, so code / 2 gives the
     * step and code % 2 gives the outcome. For example, 7 / 2 = 3 is pay and 7 % 2 = 1 is failure,
     * which matches payError.
     */
    int initSucc = 0;//初始化成功
    int initError = 1;//初始化失败
    int loginSucc = 2;//登陆成功
    int loginError = 3;//登陆失败
    int logoutSucc = 4;//登出成功
    int logoutError = 5;//登出失败
    int paySucc = 6;//支付成功
    int payError = 7;//支付失败
    int exitSucc = 8;//退出成功
    int exitError = 9;//退出失败

    /**
     * The stored text differs from the field name, so code that looks up the literal
     * "kingNetCallBackUrl" will not match this key; the same holds for kingNetOrderId below.
     */
    String kingNetCallBackUrl = "xyCallBackUrl";
    String kingNetOrderId = "xyOrderId";
    String kingNetorderNumber = "kingNetorderNumber";
}
