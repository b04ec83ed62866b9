/*
 * Gson holder for a user id and a money amount, both kept as strings.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class PayUser {
    @SerializedName("uid")
    public String uid;
    @SerializedName("money")
    public String money;
}
