/*
 * Gson holder for app configuration: ids, keys and names for several external services, a play
 * URL, and a notice with its title. Fifteen helpers each report whether one string field was
 * supplied, returning true only for a non-null, non-empty value, so a caller can guard a field
 * before using it. The eleven fields declared before tappid have no helper.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class XY2Config {
    @SerializedName("miappid")
    public String miappid;
    @SerializedName("miappkey")
    public String miappkey;
    @SerializedName("pushpid")
    public String pushpid;
    @SerializedName("playurl")
    public String playurl;
    @SerializedName("meizuappid")
    public String meizuappid;
    @SerializedName("meizuappkey")
    public String meizuappkey;
    @SerializedName("notice")
    public String notice;
    @SerializedName("noticetitle")
    public String noticetitle;
    @SerializedName("qqappid")
    public String qqappid;
    @SerializedName("wxappid")
    public String wxappid;
    @SerializedName("wxsecret")
    public String wxsecret;
    @SerializedName("tappid")
    public String tappid;
    @SerializedName("tappname")
    public String tappname;
    @SerializedName("ucappid")
    public String ucappid;
    @SerializedName("ucappname")
    public String ucappname;
    @SerializedName("gdtappid")
    public String gdtappid;
    @SerializedName("gdtappname")
    public String gdtappname;
    @SerializedName("dingxiangappid")
    public String dingxiangappid;
    @SerializedName("kappid")
    public String kappid;
    @SerializedName("kappname")
    public String kappname;
    @SerializedName("tyappid")
    public String tyappid;
    @SerializedName("tyappkey")
    public String tyappkey;
    @SerializedName("baiduappid")
    public String baiduappid;
    @SerializedName("baiduappname")
    public String baiduappname;
    @SerializedName("baidusosoappid")
    public String baidusosoappid;
    @SerializedName("baidusosoappname")
    public String baidusosoappname;

    /**
     * Every helper repeats this same two-part test on its own field, so a change to the rule must
     * be made in all fifteen.
     */
    public boolean isdingxiangappid() {
        // TextUtils.equals treats two nulls as equal, so the second test is true only for a
        // non-null value; for example null gives false, "" gives false and "x" gives true.
        return !TextUtils.equals(dingxiangappid, "") && !TextUtils.equals(dingxiangappid, null);
    }

    public boolean isKappid() {
        return !TextUtils.equals(kappid, "") && !TextUtils.equals(kappid, null);
    }

    public boolean isKappname() {
        return !TextUtils.equals(kappname, "") && !TextUtils.equals(kappname, null);
    }


    /**
     * Id and name helpers are independent: with tappid set and tappname empty, isTappid gives true
     * and isTappname gives false.
     */
    public boolean isTappid() {
        return !TextUtils.equals(tappid, "") && !TextUtils.equals(tappid, null);
    }

    public boolean isTappname() {
        return !TextUtils.equals(tappname, "") && !TextUtils.equals(tappname, null);
    }

    public boolean isUCAppname() {
        return !TextUtils.equals(ucappname, "") && !TextUtils.equals(ucappname, null);
    }

    public boolean isUCAppid() {
        return !TextUtils.equals(ucappid, "") && !TextUtils.equals(ucappid, null);
    }

    public boolean isGDTAppname() {
        return !TextUtils.equals(gdtappname, "") && !TextUtils.equals(gdtappname, null);
    }

    public boolean isGDTAppid() {
        return !TextUtils.equals(gdtappid, "") && !TextUtils.equals(gdtappid, null);
    }

    /**
     * A whitespace-only value such as " " counts as present, because only null and the empty
     * string are rejected.
     */
    public boolean isTYAppid() {
        return !TextUtils.equals(tyappid, "") && !TextUtils.equals(tyappid, null);
    }

    public boolean isTYAppkey() {
        return !TextUtils.equals(tyappkey, "") && !TextUtils.equals(tyappkey, null);
    }

    public boolean isBaiduAppname() {
        return !TextUtils.equals(baiduappname, "") && !TextUtils.equals(baiduappname, null);
    }

    public boolean isBaiduAppid() {
        return !TextUtils.equals(baiduappid, "") && !TextUtils.equals(baiduappid, null);
    }

    public boolean isBaidusosoAppname() {
        return !TextUtils.equals(baidusosoappname, "") && !TextUtils.equals(baidusosoappname, null);
    }

    public boolean isBaidusosoAppid() {
        return !TextUtils.equals(baidusosoappid, "") && !TextUtils.equals(baidusosoappid, null);
    }
}
