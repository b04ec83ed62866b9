/*
 * Gson holder for payment, push, notice and logging settings. Several Java names differ from their
 * JSON keys, for example payUrl comes from h5, secret from sec and appLogId from tappid. isH5Pay
 * and isAppPay both read payType, so at most one of them is true for a given value.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class XYConfig {

    @SerializedName("vip_left")
    public String vipLeft;
    @SerializedName("vip_x_left")
    public String vipXLeft;
    @SerializedName("vip_right")
    public String vipRight;
    @SerializedName("vip_x_right")
    public String vipXRight;
    @SerializedName("weixin")
    public String wxpayType;
    @SerializedName("alipay")
    public String alipayType;
    @SerializedName("appid")
    public String appId;
    @SerializedName("pay")
    public String payType;
    @SerializedName("h5")
    public String payUrl;
    @SerializedName("sec")
    public String secret;
    @SerializedName("resource_id")
    public String resourceId;

    @SerializedName("miappid")
    public String miPushAppId;
    @SerializedName("miappkey")
    public String miPushAppKey;
    @SerializedName("meizuappid")
    public String meizuPushAppId;
    @SerializedName("meizuappkey")
    public String meizuPushAppKey;
    @SerializedName("pushpid")
    public String pushId;
    @SerializedName("notice")
    public String notice;
    @SerializedName("noticetitle")
    public String noticeTitle;
    @SerializedName("tappid")
    public String appLogId;
    @SerializedName("tappname")
    public String appLogName;

    public boolean isH5Pay() {
        // equals on the literal already returns false for null, so null or "" gives false from
        // both helpers; payType "h5" makes isH5Pay true, "local" makes isAppPay true, and any
        // other value makes neither true.
        return !TextUtils.isEmpty(payType) && "h5".equals(payType);
    }

    public boolean isAppPay() {
        return !TextUtils.isEmpty(payType) && "local".equals(payType);
    }
}
