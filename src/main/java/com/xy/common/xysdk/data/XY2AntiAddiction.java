/*
 * Gson holder for four int values, limits and a user type; any key missing from the JSON leaves
 * its field at 0.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class XY2AntiAddiction {

    @SerializedName("accum_limit")
    public int accum_limit;
    @SerializedName("spec_limit")
    public int spec_limit;

    @SerializedName("usertype")
    public int usertype;

    @SerializedName("unsmz_limit_login")
    public int unsmz_limit_login;
}
