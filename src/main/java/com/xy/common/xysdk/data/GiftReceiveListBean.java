/*
 * Gson target for a "list" array of received gifts; each Gift is Serializable like its container
 * and prints all nine of its fields in toString.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GiftReceiveListBean implements Serializable {
    @SerializedName("list")
    public List<Gift> giftList;

    public static class Gift implements Serializable {
        @SerializedName("gameName")
        public String gameName;
        @SerializedName("giftName")
        public String giftName;

        @Override
        public String toString() {
            // Fields declared below are in scope, because Java members can be used before their
            // declaration; a null field prints inside its quotes, e.g. icon='null'.
            return "Gift{" +
                    "gameName='" + gameName + '\'' +
                    ", giftName='" + giftName + '\'' +
                    ", giftCode='" + giftCode + '\'' +
                    ", giftId='" + giftId + '\'' +
                    ", icon='" + icon + '\'' +
                    ", giftContent='" + giftContent + '\'' +
                    ", isRedemption='" + isRedemption + '\'' +
                    ", btBackColor='" + btBackColor + '\'' +
                    ", btTextColor='" + btTextColor + '\'' +
                    '}';
        }

        @SerializedName("giftCode")
        public String giftCode;
        @SerializedName("giftId")
        public String giftId;

        /**
         * Gson fills this field from either giftIcon or icon; if both keys appear, the last one
         * processed wins.
         */
        @SerializedName(value = "giftIcon",alternate = "icon")
        public String icon;
        /**
         * Unlike in GiftBean, giftContent and giftCode come from separate keys here.
         */
        @SerializedName("giftContent")
        public String giftContent;
        public String isRedemption;
        public String btBackColor;
        public String btTextColor;
    }
}
