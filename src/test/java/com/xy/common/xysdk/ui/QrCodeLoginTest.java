/*
 * Checks PC login by QR code. The scanner is stubbed: its content is preset, and its result is
 * handed back to the login screen by hand. The test keeps the id and token that the boot's login
 * produced, turns the PC-login option on and opens login again. It then scans three payloads.
 * Without a token, and with a wrong token, the payload gives the expiry toast and keeps the
 * screen. The real token logs that user in and reloads the game page with the new token.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.xy.AppHarness;
import com.xy.AppTest;
import com.xy.MainActivity;
import com.xy.common.xysdk.XYSdk;
import com.xy.sdk.common.bean.XYConfig;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job: PC login by scanning the QR code the PC shows, when the host turns the option on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeLoginTest extends AppTest {

    /** The scanner the screen opened reads content; its result returns to the screen. */
    private static void scanned(Activity login, String content) throws Exception {
        // Set before the started scanner is taken from the queue, so the stubbed scanner reports
        // this content as its result.
        CaptureActivity.codedContent = content;
        Activity scanner = AppHarness.next(login);
        Intent request = new Intent(login, CaptureActivity.class);
        // Robolectric does not route results between activities. receiveResult hands the scanner's
        // result code and intent to the login screen's onActivityResult. The request only has to
        // name CaptureActivity so it matches the scanner the screen started.
        shadowOf(login).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        AppHarness.idle(2);
    }

    @Test
    public void scannedCodeLogsInThePcUser() throws Exception {
        MainActivity main = AppHarness.boot().get();
        AppHarness.next(main);
        AppHarness.idle(5);
        // the user logged in on the PC, whose QR code carries that login
        String uid = XYSdk.userInfo.id;
        String token = XYSdk.userInfo.token;
        // A static flag, so it is set before loginAgain builds the screen whose QR entry is
        // checked next.
        XYConfig.isPCLogin = true;
        Activity login = AppHarness.loginAgain(main);
        assertTrue(login instanceof XYLoginThemeActivity);
        assertEquals(View.VISIBLE, AppHarness.view(login, "tv_or_code_login").getVisibility());
        AppHarness.screenshot(login, "target/qr-login-screen.png");

        AppHarness.view(login, "tv_or_code_login").performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the shadow application and then calling onRequestPermissionsResult directly
        // stand in for the system permission dialog. The scanner the screen then starts is what
        // scanned() picks up.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        scanned(login, "https://pc.example/qrlogin?uid=" + uid);
        assertEquals("二维码已过期，请重新获取", AppHarness.toast());
        // Each scan consumes the scanner that was started, so the entry is tapped again before
        // every further scan.
        AppHarness.view(login, "tv_or_code_login").performClick();
        scanned(login, "https://pc.example/qrlogin?uid=" + uid + "&token=expired");
        assertEquals("二维码已过期，请重新获取", AppHarness.toast());
        assertFalse(login.isFinishing());

        AppHarness.view(login, "tv_or_code_login").performClick();
        // With the matching id and real token the screen finishes, the user id stays the PC
        // user's, and the game page's URL carries the fresh token with that uid.
        scanned(login, "https://pc.example/qrlogin?uid=" + uid + "&token=" + token + "&type=1");
        assertTrue(login.isFinishing());
        assertEquals(uid, XYSdk.userInfo.id);
        AppHarness.idle(2);
        WebView game = AppHarness.find((ViewGroup) AppHarness.view(main, "ll_web"), WebView.class);
        assertTrue(shadowOf(game).getLastLoadedUrl().contains("native_token=" + XYSdk.userInfo.token + "&sid=0&native_uid=" + uid));
    }
}
