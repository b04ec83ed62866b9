/*
 * Gson holder for a URL, an mbtoken and a token; playUrl is read from the key play_url.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class ScanLogin {
    @SerializedName("play_url")
    public String playUrl;
    @SerializedName("mbtoken")
    public String mbtoken;
    @SerializedName("token")
    public String token;
}
