/*
 * Gson holder for a bind-phone response with status, message, credentials, a verify id, a token
 * and an over_time value.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class XY2BindPhone {
    @SerializedName("islogin")
    public String islogin;
    @SerializedName("status")
    public String status;
    @SerializedName("msg")
    public String msg;
    @SerializedName("onekeyusername")
    public String onekeyusername;
    @SerializedName("onekeypassword")
    public String onekeypassword;
    @SerializedName("account")
    public String account;
    @SerializedName("password")
    public String password;
    @SerializedName("verifyId")
    public String verifyId;
    /**
     * Gson fills access_token from either access_token or token; if both keys appear, the later
     * one processed wins.
     */
    @SerializedName(value = "access_token", alternate = "token")
    public String access_token;
    @SerializedName(value = "over_time")
    public String over_time;
}
