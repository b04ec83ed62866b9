package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

/**
 * The encrypted "result" of an API answer: the hex AES cipher of the JSON bean and the seed of its
 * IV, read back with StringUtils.AESdecrypt(data, key).
 */
public class EncryptedPayload {
    /**
     * The wire names are "o" and "t"; renaming the Java fields leaves the JSON mapping unchanged.
     */
    @SerializedName("o")
    public String data;
    @SerializedName("t")
    public String key;
}
