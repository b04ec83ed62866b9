/*
 * Gson holder for account details. Every field, flags included, is a String, so flags such as
 * ischild or islogin must be compared as text rather than as booleans.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class XY2AccountManagement {

    /**
     * Each annotation repeats its key explicitly, so renaming a Java field keeps its JSON key
     * unchanged.
     */
    @SerializedName("uid")
    public String uid;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("sex")
    public String sex;
    @SerializedName("bindPhone")
    public String bindPhone;
    @SerializedName("isbang")
    public String isbang;
    @SerializedName("ischild")
    public String ischild;
    @SerializedName("isetpass")
    public String isetpass;
    @SerializedName("headimgurl")
    public String headimgurl;
    @SerializedName("ismodify")
    public String ismodify;
    @SerializedName("ischeck")
    public String ischeck;
    @SerializedName("agestatus")
    public String agestatus;
    @SerializedName("pwdPhone")
    public String pwdPhone;
    @SerializedName("realname")
    public String realname;
    @SerializedName("realcard")
    public String realcard;
    @SerializedName("islogin")
    public String islogin;
    @SerializedName("from")
    public String from;
}
