/*
 * Gson-mapped order reply with notify URL, order id and sign; JSON key orderid fills orderId.
 */
package com.xy.sdk.network.bean;

import com.google.gson.annotations.SerializedName;

public class XYOrderNew {
    @SerializedName("notifyUrl")
    public String notifyUrl;
    @SerializedName("orderid")
    public String orderId;
    @SerializedName("sign")
    public String sign;
}
