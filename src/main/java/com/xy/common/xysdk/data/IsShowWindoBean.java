/*
 * Gson holder for a single string status field read from JSON.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class IsShowWindoBean {

    @SerializedName("status")
    public String status;

}
