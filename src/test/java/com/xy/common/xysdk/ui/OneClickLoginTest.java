/*
 * Runs one-click login against the test server. The single test lets the boot's one-key account
 * log in, then asks for login again. With no saved account the auth page opens as an AlertDialog
 * over an empty host, and cancelling it leads to the theme login screen. From that screen the
 * local-login button opens the auth page twice. A cancel leaves the login screen where it was, and
 * a confirm logs in the operator's number and finishes both screens.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.xy.AppHarness;
import com.xy.AppTest;
import com.xy.MainActivity;
import com.xy.common.xysdk.XYSdk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job: one-click login on the operator's auth page, when the settings turn it on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneClickLoginTest extends AppTest {

    /**
     * Runs once before any test boots the app, so the first settings the server serves already
     * turn one-click login on and carry the operator's app id and key.
     */
    @BeforeClass
    public static void configureServer() throws Exception {
        AppHarness.server.set("autologin", "1").set("tyappid", "ty-app").set("tyappkey", "ty-key");
    }

    @Test
    public void authPageLogsInTheNumber_backingOutReturnsToTheLoginScreen() throws Exception {
        MainActivity main = AppHarness.boot().get();
        AppHarness.next(main);
        AppHarness.idle(5);
        // with no saved account the login opens on the auth page, over a blank host
        Activity host = AppHarness.loginAgain(main);
        assertTrue(host instanceof XYEmptyActivity);
        AlertDialog authPage = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(authPage.isShowing());
        authPage.cancel();
        AppHarness.idle(1);
        assertTrue(host.isFinishing());
        Activity login = AppHarness.next(host);
        assertTrue(login instanceof XYLoginThemeActivity);

        // the login screen offers it again; backing out leaves that same screen
        View local = AppHarness.view(login, "xy_btn_locallogin_login");
        assertEquals(View.VISIBLE, local.getVisibility());
        AppHarness.screenshot(login, "target/one-click-login-screen.png");
        local.performClick();
        host = AppHarness.next(login);
        authPage = (AlertDialog) ShadowDialog.getLatestDialog();
        authPage.cancel();
        AppHarness.idle(1);
        assertTrue(host.isFinishing());
        // After this second cancel the host starts nothing, so the login screen that opened it
        // stays in front instead of a new one.
        assertNull(shadowOf(host).getNextStartedActivity());

        local.performClick();
        host = AppHarness.next(login);
        authPage = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button stands for the user agreeing on the auth page. Login then needs the
        // server's answers, hence the idle before the checks.
        authPage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle(3);
        assertTrue(host.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("13800138000", XYSdk.userInfo.account);
        assertTrue(XYLoginCenter.instance().isLogined());
    }
}
