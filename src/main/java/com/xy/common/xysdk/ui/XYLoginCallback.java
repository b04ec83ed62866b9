package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.data.XYUserInfo;

/**
 * The host's login callback, handed to XYLoginCenter.xyLogin.
 */
public interface XYLoginCallback {
    /**
     * Called 500 ms after handleLoginSuccess, through a Handler.
     */
    void onLoginSuccess(XYUserInfo info);

    /**
     * Called after the logged-in flag has been cleared.
     */
    void onLogout();

    void refresh();

    void indexWeb();

    void onLoginCancel();

    void onLoginError(String msg);
}
