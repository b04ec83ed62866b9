/*
 * Gson holder for a numeric order status; isSuccess treats exactly 1 as success.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class OrderStatus {
    @SerializedName("status")
    public int status;

    public boolean isSuccess() {
        return 1 == status;
    }
}
