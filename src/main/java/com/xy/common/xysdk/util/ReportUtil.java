/*
 * Sends payment and registration records to a report endpoint. Each method builds a query string
 * that starts with '&' from XYSdk user and game fields and StringUtils device and channel fields.
 * It passes that string and the endpoint URL to StringUtils.YYBAESencryption and sends the result
 * with Soul.loopGet. Responses are ignored and exceptions are printed, so a failed report never
 * reaches the caller.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.xy.common.xysdk.XYSdk;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

public class ReportUtil {

    /**
     * amount is sent as sham_money and realAmount as money. from falls back to XYSdk.userInfo.from
     * when it is null or empty. isReal becomes 1 or 0; a null isReal, or a null XYSdk.userInfo,
     * throws while the string is built, and the catch drops the report.
     */
    public static void reportPayLog(Context act, String orderId, String amount, String from, String realAmount, Boolean isReal) {
        try {
            // Values are joined without URL-encoding, so they must not contain '&' or '='.
            // Otherwise the parameters split differently.
            Soul
                    .loopGet(
                            StringUtils.YYBAESencryption(act,
                                    "&uid=" + XYSdk.userInfo.id +
                                            "&oid=" + orderId +
                                            "&money=" + realAmount +
                                            "&imei=" + StringUtils.imei +
                                            "&aid=" + StringUtils.aid +
                                            "&appid=" + StringUtils.appid +
                                            "&gid=" + XYSdk.gameId +
                                            "&version=" + StringUtils.appVersionName +
                                            "&from=" + (TextUtils.isEmpty(from) ? XYSdk.userInfo.from : from) +
                                            "&isreal=" + (isReal ? 1 : 0) +
                                            "&oaid=" + StringUtils.oaid +
                                            "&sham_money=" + amount,
                                    "https://www.report-host.example/h5/api/paylog"
                            )
                    )
                    .execute(new StringCallback() {
                        // Nothing is done with the server's reply.
                        @Override
                        public void onSuccess(Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The arguments come in the order loginType, then context, which is the reverse of
     * reportPayLog. An empty or null loginType is replaced by XYSdk.userInfo.from.
     */
    public static void reportRegLog(String loginType, final Context act) {
        try {
            // The registration record carries the account name as username but no amount fields.
            Soul
                    .loopGet(
                            StringUtils.YYBAESencryption(act,
                                            "&uid=" + XYSdk.userInfo.id +
                                                    "&username=" + XYSdk.userInfo.account +
                                                    "&imei=" + StringUtils.imei +
                                                    "&aid=" + StringUtils.aid +
                                                    "&appid=" + StringUtils.appid +
                                                    "&gid=" + XYSdk.gameId +
                                                    "&version=" + StringUtils.appVersionName +
                                                    "&from=" + (TextUtils.isEmpty(loginType) ? XYSdk.userInfo.from : loginType) +
                                                    "&oaid=" + StringUtils.oaid,
                                    "https://www.report-host.example/h5/api/reglog")
                    )
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
