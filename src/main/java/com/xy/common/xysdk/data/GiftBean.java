/*
 * Gson target for a "list" array of gifts, one Gift per entry.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GiftBean implements Serializable {

    @SerializedName("list")
    public List<Gift> giftList;

    /**
     * Gift is also Serializable, so serializing the outer bean also serializes every list entry.
     */
    public static class Gift implements Serializable {
        @SerializedName("gameName")
        public String gameName;
        @SerializedName("giftName")
        public String giftName;
        /**
         * The JSON key giftContent fills giftCode here.
         */
        @SerializedName("giftContent")
        public String giftCode;
        @SerializedName("giftId")
        public String giftId;
        @SerializedName("icon")
        public String icon;
        /**
         * Fields without an annotation are matched by their own Java name under Gson's default
         * naming.
         */
        public String isRedemption;
        @SerializedName("is_mobile_cdk")
        public int isMobileCdk;
        @SerializedName("sid")
        public String sid;
        public String btBackColor;
        public String btTextColor;
    }
}
