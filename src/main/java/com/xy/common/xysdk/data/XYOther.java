/*
 * Gson holder for a status, a message, an upgrade flag and a mobile number, all kept as strings.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class XYOther {

    @SerializedName("status")
    public String status;
    @SerializedName("msg")
    public String msg;
    @SerializedName("isUpgrade")
    public String isUpgrade;
    @SerializedName("mobile")
    public String mobile;
}
