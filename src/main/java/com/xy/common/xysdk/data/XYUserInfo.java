/*
 * Gson holder for a logged-in user, filled by Gson or through the six-argument constructor. The
 * five source checks each return true only when from exactly equals their lowercase literal, so
 * case or spacing variants give false. isRegistered is true only when isreg is "1".
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class XYUserInfo {

    //------------------------------声明字段--------------------------------------------
    @SerializedName("uid")
    public String id;//用户的id
    @SerializedName("nickname")
    public String nickName;//用户的昵称
    @SerializedName("sex")
    public String sex;
    @SerializedName("headimgurl")
    public String headImgUrl;//用户的头像
    @SerializedName("login_time")
    public String loginTime;//登录时间
    @SerializedName(value = "access_token", alternate = "token")
    public String token;


    @SerializedName("mobile")
    public String mobile;
    /**
     * isVip, gold, type, account and password carry no annotation, so Gson matches them by their
     * Java names.
     */
    public int isVip;
    public int gold;
    public String type;
    @SerializedName("adPic")
    public String adPic;
    @SerializedName("adUrl")
    public String adUrl;
    public String account;
    public String password;


    @SerializedName("uname")
    public String uname;

    @SerializedName("over_time")
    public String over_time;
    @SerializedName("autotoken")
    public String autotoken;
    @SerializedName("status")
    public String status;
    @SerializedName("verifyId")
    public String verifyId;
    @SerializedName("from")
    public String from;

    @SerializedName("isreg")
    public String isreg;

    @SerializedName("ischild")
    public String ischild;
    //------------------------------构造方法--------------------------------------------
    public XYUserInfo(String id, String nickName, String sex, String headImgUrl, String loginTime, String token){
        this.id = id;
        this.nickName = nickName;
        this.sex = sex;
        this.headImgUrl = headImgUrl;
        this.loginTime = loginTime;
        this.token = token;
    }
    //------------------------------公共方法--------------------------------------------

    public boolean isTouTiao() {
        // TextUtils.equals already returns false when from is null; the comparison is
        // case-sensitive, so an uppercase variant of the literal gives false.
        return !TextUtils.isEmpty(from) && TextUtils.equals("toutiao", from);
    }

    public boolean isUC() {
        return !TextUtils.isEmpty(from) && TextUtils.equals("uc", from);
    }

    public boolean isBaidu() {
        return !TextUtils.isEmpty(from) && TextUtils.equals("baidu", from);
    }

    public boolean isBaidusoso() {
        return !TextUtils.isEmpty(from) && TextUtils.equals("baidusoso", from);
    }

    public boolean isKuaiShou() {
        return !TextUtils.isEmpty(from) && TextUtils.equals("kuaishou", from);
    }

    public boolean isVip() {
        return false;
    }

    public boolean isRegistered() {
        // isreg is a string, so "1" gives true, while "01", " 1" or null give false.
        return !TextUtils.isEmpty(isreg) && TextUtils.equals("1", isreg);
    }
}
