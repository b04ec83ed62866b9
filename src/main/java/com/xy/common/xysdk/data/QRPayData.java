/*
 * Gson holder that maps the JSON key code to codeUrl, plus an order id.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class QRPayData {
    @SerializedName("code")
    public String codeUrl;
    @SerializedName("order_id")
    public String orderId;
}
