/*
 * Gson holder for server settings. Most values are strings, including ones that read like flags or
 * URLs. floatSwitchSet and trigger are string lists that stay null when their keys are absent.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class XY2Settings {
    /**
     * The Java name public_show differs from its JSON key publicity_show, so search by the key
     * when tracing this value.
     */
    @SerializedName("publicity_show")
    public String public_show;
    @SerializedName("game_age_notice")
    public String game_age_notice;
    @SerializedName("floatSwitchSet")
    public List<String> floatSwitchSet;
    @SerializedName("logoIconSet")
    public String logoIconSet;
    @SerializedName("floatIconSet")
    public String floatIconSet;
    /**
     * This String field shares its name with the XYTheme class in this package, but it only holds
     * the raw value of the key XYTheme.
     */
    @SerializedName("XYTheme")
    public String XYTheme;
    @SerializedName("config_id")
    public String config_id;
    @SerializedName("agreementSet")
    public String agreementSet;
    @SerializedName("notice_show")
    public String notice_show;
    @SerializedName("notice_url")
    public String notice_url;
    @SerializedName("notice_content")
    public String notice_content;
    @SerializedName("trigger")
    public List<String> trigger;
    @SerializedName("autologin")
    public String autologin;
    @SerializedName("vAppResetPwd")
    public String vAppResetPwd;
    @SerializedName("pay_smz")
    public String pay_smz;
    @SerializedName("ball_show")
    public String ball_show;
    @SerializedName("adUrl")
    public String adUrl;
    @SerializedName("adPic")
    public String adPic;
    @SerializedName("fcmurl")
    public String fcmurl;
    @SerializedName("agreementUrl")
    public String agreementUrl;
    @SerializedName("privacyUrl")
    public String privacyUrl;
    @SerializedName("serviceUrl")
    public String serviceUrl;
    @SerializedName("nonage_limit_pay")
    public String nonage_limit_pay;
}
