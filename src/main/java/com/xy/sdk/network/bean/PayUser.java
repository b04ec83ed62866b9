/*
 * Gson-mapped pair of a user id and a money amount, both held as strings.
 */
package com.xy.sdk.network.bean;

import com.google.gson.annotations.SerializedName;

public class PayUser {

    /**
     * uid : USER_10000
     * money : 12333
     */

    @SerializedName("uid")
    public String uid;
    @SerializedName("money")
    public String money;

}
