package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.xy.common.xysdk.a.SwitchCallback;
import com.xy.common.xysdk.util.AesUtil;
import com.xy.common.xysdk.util.StringUtils;

/**
 * 支付中心
 * Starts the pay dialog for the game page's order and holds the pay-side settings: the game id,
 * the GDT ad credentials and the update-check callback.
 */
public class XYPayCenter {

    /**
     * Created on the first call to instance() and kept for the process.
     */
    private static XYPayCenter instance;

    /** Told whether the update check found a newer SDK. */
    public SwitchCallback xyUpdateCallback;
    public String gdtId, gdtSec;
    public String gameId;
    /** The callback of the order in the pay dialog. */
    XYPayCallback payCallback;

    public static XYPayCenter instance() {
        if (instance == null) {
            instance = new XYPayCenter();
        }
        return instance;
    }

    public void initConfig(Activity activity, String gameId) {
        this.gameId = gameId;
    }

    public void setGDT(String id, String secret) {
        gdtId = id;
        gdtSec = secret;
    }

    /** The request cipher of the login dialog's calls: hex AES of params with ts as IV seed. */
    public String encryptParams(String params, String ts) {
        // Any failure gives "" instead of throwing, so the caller then sends an empty cipher.
        try {
            return AesUtil.encrypt(params, StringUtils.APP_SECRET, ts);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Shows what is bought and its price; the result reaches callback. */
    public void startPayDialog(Activity activity, XYPayCallback callback, String gameName, String gameUid,
                               String productName, String productDesc, String serverId, String accessToken,
                               String productId, String price, String mobamiOrderId, String order, String sign) {
        // Only one callback is held. A second dialog started before the first answers replaces it,
        // and both dialogs then report to the newer callback.
        payCallback = callback;
        // The dialog gets only the order id (order, or mobamiOrderId when order is empty), the
        // product names and the price.
        activity.startActivity(new Intent(activity, XYPayDialogActivity.class)
                .putExtra("orderId", TextUtils.isEmpty(order) ? mobamiOrderId : order)
                .putExtra("productName", productName)
                .putExtra("productDesc", productDesc)
                .putExtra("price", price));
    }
}
