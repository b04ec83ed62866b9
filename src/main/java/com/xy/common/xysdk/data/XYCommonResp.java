/*
 * Generic Gson envelope of an error code, a message and a typed result; isSuccess calls equals on
 * errNo, so errNo must be non-null, and only "200" counts as success.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class XYCommonResp<T> {
    @SerializedName("errno")
    public String errNo;
    @SerializedName("msg")
    public String msg;
    @SerializedName("result")
    public T result;

    public boolean isSuccess() {
        return this.errNo.equals("200");
    }
}
