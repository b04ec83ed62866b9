/*
 * Serializable Gson holder for a message and an int status from a response.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReceiveGiftBean implements Serializable {
    @SerializedName("msg")
    public String msg;
    @SerializedName("status")
    public int status;
}
