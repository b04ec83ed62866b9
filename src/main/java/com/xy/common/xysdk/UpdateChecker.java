/*
 * Sends the encrypted game id and type to the checkUpdate endpoint and decrypts the answer into
 * JSON. The answer counts as an update when it has a download URL and a version different from the
 * built-in one. The update callback then gets that verdict. On an update, DownloadUpActivity
 * starts with the URL and the expected MD5.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.a.SwitchCallback;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.NetworkConfig;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.DownloadUpActivity;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.util.StringUtils;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import org.json.JSONObject;

/**
 * 检查更新
 * Asks the server for a newer SDK package; when there is one, DownloadUpActivity downloads and
 * installs it. The update callback set with XYSdk.setUpateCallBack is told either way.
 */
public class UpdateChecker {

    /** Progress of a package download. */
    public interface DownloadListener {
        /**
         * doneMB and totalMB are two-decimal megabyte strings, and percent stays 0 when the size
         * is unknown.
         */
        void onProgress(int percent, String doneMB, String totalMB);

        void onComplete();
    }

    /**
     * Compared for equality only, so any different server version counts as an update, older ones
     * too.
     */
    private static final String SDK_VERSION = "13.37";

    private final Activity activity;
    private final boolean isDebug;

    public UpdateChecker(Activity activity, boolean isDebug) {
        this.activity = activity;
        this.isDebug = isDebug;
    }

    public void check(String gameId, String gameType) {
        StringBuilder params = new StringBuilder()
                .append("gameid=").append(gameId)
                .append("&gameType=").append(gameType);
        // The test host is used when the checker was built with isDebug true.
        String host = isDebug ? NetworkConfig.TEST_URL : NetworkConfig.MAIN_URL;
        Soul.loopGet(StringUtils.AESencryption(activity, params, host + "/sdkv2/sdkinit/checkUpdate"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedPayload>>(new TypeToken<XYCommonResp<EncryptedPayload>>() {
                }, null) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedPayload>> response) {
                        XYCommonResp<EncryptedPayload> resp = response.body();
                        // An unsuccessful reply, or one without a result, returns here without
                        // telling the update callback.
                        if (!resp.isSuccess() || resp.result == null) {
                            return;
                        }
                        try {
                            JSONObject update = new JSONObject(StringUtils.AESdecrypt(resp.result.data, resp.result.key));
                            String url = update.optString("downloadUrl");
                            // E.g. an answer with a URL but no version field defaults to
                            // SDK_VERSION and gives false. An empty URL gives false whatever the
                            // version.
                            boolean newer = !TextUtils.isEmpty(url) && !SDK_VERSION.equals(update.optString("version", SDK_VERSION));
                            SwitchCallback callback = XYPayCenter.instance().xyUpdateCallback;
                            if (callback != null) {
                                callback.onStateChanged(newer);
                            }
                            if (newer) {
                                activity.startActivity(new Intent(activity, DownloadUpActivity.class)
                                        .putExtra("downloadUrl", url)
                                        .putExtra("fileMd5", update.optString("fileMd5")));
                            }
                        } catch (Exception e) {
                            // A decrypt or JSON failure is only logged, and the callback is not
                            // told in this case either.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
