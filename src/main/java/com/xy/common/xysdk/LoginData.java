package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

/**
 * The decrypted answer of account/secureLogin: the new token and the check status ("0" when passed).
 */
public class LoginData {
    /**
     * Filled from either "access_token" or "token", whichever the answer carries.
     */
    @SerializedName(value = "access_token", alternate = "token")
    public String token;
    @SerializedName("status")
    public String status;
    @SerializedName("verifyId")
    public String verifyId;
}
