/*
 * Starts the app while Robolectric's connectivity shadow reports a disconnected Wi-Fi network,
 * then checks the offline AlertDialog the SDK shows. network() has to run before boot so the SDK's
 * start-up check sees the state. The reconnect button re-checks: while still offline it brings up
 * a new offline dialog and leaves XYSdk.settings null. Once the network is back it goes on to
 * settings and the auto-login screen. The exit button ends the game.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.XYAutoLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job: with the network off at start, the SDK offers exit and reconnect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkDownTest extends AppTest {

    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's ShadowNetworkInfo.newInstance takes detailed state, type, subtype,
        // isAvailable and isConnected, so "on" drives both the state and the connected flag.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    private static TextView view(AlertDialog dialog, String id) {
        Context c = dialog.getContext();
        // Resolves the id name against the dialog context's package at run time, so the test needs
        // no generated R class.
        return dialog.findViewById(c.getResources().getIdentifier(id, "id", c.getPackageName()));
    }

    private static AlertDialog offlineDialog() {
        // Always takes the newest alert dialog. After a failed reconnect the old one is gone, so
        // callers must fetch it again, as the first test does.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络断开，请打开网络", view(dialog, "xyyou_tv_content_dialog").getText().toString());
        assertEquals("退出", view(dialog, "xyyou_tv_ok_dialog").getText().toString());
        assertEquals("重连", view(dialog, "xyyou_tv_cancel_dialog").getText().toString());
        return dialog;
    }

    @Test
    public void reconnectWithTheNetworkBackGoesOnToSettingsAndLogin() throws Exception {
        network(false);
        MainActivity main = AppHarness.boot().get();
        AlertDialog dialog = offlineDialog();
        AppHarness.screenshot(dialog, "target/network-down.png");
        assertNull(XYSdk.settings);

        // The cancel view is the one labelled reconnect. Clicked while offline, it dismisses this
        // dialog and shows a fresh offline one.
        view(dialog, "xyyou_tv_cancel_dialog").performClick();
        AppHarness.idle(1);
        assertFalse(dialog.isShowing());
        dialog = offlineDialog();
        assertNull(XYSdk.settings);

        network(true);
        view(dialog, "xyyou_tv_cancel_dialog").performClick();
        AppHarness.idle(2);
        assertFalse(dialog.isShowing());
        // Settings are fetched only once a reconnect finds the network up, and the auto-login
        // screen follows.
        assertNotNull(XYSdk.settings);
        Activity login = AppHarness.next(main);
        assertTrue(login instanceof XYAutoLoginActivity);
        AppHarness.idle(5);
        assertNotNull(XYSdk.userInfo);
    }

    @Test
    public void exitFromTheOfflineDialogEndsTheGame() throws Exception {
        network(false);
        MainActivity main = AppHarness.boot().get();
        final AlertDialog dialog = offlineDialog();
        // The ok view is the one labelled exit. It is clicked inside AppHarness.exits, and the
        // test asserts that call returns true before checking that main is finishing.
        assertTrue(AppHarness.exits(() -> view(dialog, "xyyou_tv_ok_dialog").performClick()));
        assertTrue(main.isFinishing());
    }
}
