package com.xy.sdk.common.callback;

import android.os.Bundle;

/**
 * Results of the SDK to the game; type is one of the XYFlag result codes.
 */
public interface XYCallback {
    /**
     * type tells the game which call the result belongs to, so one callback serves every call.
     */
    void onSuccess(int type, Bundle data);

    void onFail(int type, String message);
}
