/*
 * Gson maps an order response onto this class: top-level code, msg, f_id and ret, plus a nested
 * data object. The nested object carries the payment details, and some of its fields accept two
 * JSON names.
 */
package com.xy.sdk.network.bean;

import com.google.gson.annotations.SerializedName;

public class KingNetOrder {

    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("f_id")
    public String fid;
    @SerializedName("data")
    public KingNetOrderData data;
    @SerializedName("ret")
    public int ret;

    public class KingNetOrderData {
        @SerializedName("accessKey")
        public String signature;
        @SerializedName("orderNumber")
        public String orderNumber;
        /**
         * notify_url is the name Gson writes; on reading, callbackUrl is also accepted, and amount
         * is accepted for amt in the same way.
         */
        @SerializedName(alternate = "callbackUrl", value = "notify_url")
        public String notifyUrl;
        @SerializedName(alternate = "amount", value = "amt")
        public String amount;
        @SerializedName("resource_id")
        public String resourceId;
        @SerializedName("sign")
        public String sign;
        @SerializedName("agent_id")
        public String agentId;
        @SerializedName("order_id")
        public String orderId;
        @SerializedName("token_id")
        public String tokenId;
        @SerializedName("pay_type")
        public String payType;
        @SerializedName("jump_url")
        public String jump_url;
    }

}
