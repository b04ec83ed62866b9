/*
 * Follows the game page's storage requests. A bridge call asks for the write-storage permission,
 * and answer() feeds MainActivity the system's reply. A grant leads to the update dialog, or
 * straight to a progress download of the server's package into the public apkDownloads directory.
 * The test then checks that the SDK update ignores this file and that a refusal for another
 * request changes nothing. Last, refused storage opens the app's settings and ends the game.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xy.common.xysdk.XYSdk;
import com.xy.sdk.common.dialog.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job: the game page's storage requests lead to the update dialog and the game download. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameDownloadTest extends AppTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void storageRequestsOpenTheUpdateDialogAndDownload() throws Exception {
        final MainActivity main = AppHarness.boot().get();
        AppHarness.next(main);
        AppHarness.idle(5);
        android.webkit.WebView game = AppHarness.find((ViewGroup) AppHarness.view(main, "ll_web"), android.webkit.WebView.class);
        LoginSdkHandler.JsBridge bridge = (LoginSdkHandler.JsBridge) shadowOf(game).getJavascriptInterface("JS");
        // Both bridge calls fetch this file from the test server and save it as game.apk in the
        // public apkDownloads directory.
        String url = AppHarness.server.baseUrl() + "/files/game.apk";
        File apk = new File(Environment.getExternalStoragePublicDirectory("apkDownloads"), "game.apk");
        // Granted up front so the permission check passes; it is denied again before the last
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);

        bridge.updateGame(url);
        // updateGame's request carries code 255555 and downloadGame's 255566; answer() fails on
        // any other.
        answer(main, 255555, PackageManager.PERMISSION_GRANTED);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog);
        assertEquals(main.getString(main.getResources().getIdentifier("download_title", "string", main.getPackageName())),
                ((TextView) AppHarness.find((ViewGroup) update.getWindow().getDecorView(), TextView.class)).getText().toString());
        AppHarness.idle(1);
        AppHarness.screenshot(update, "target/update-dialog.png");
        // The dialog's update button starts the download, shown by a ProgressDialog.
        update.findViewById(main.getResources().getIdentifier("btn_update", "id", main.getPackageName())).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        AppHarness.idle(2);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // The saved file holds exactly the bytes the server served.
        assertEquals("stand-in game package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // Removed, so the next download is proven by the file existing again.
        assertTrue(apk.delete());

        bridge.downloadGame(url);
        answer(main, 255566, PackageManager.PERMISSION_GRANTED);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        AppHarness.idle(2);
        assertTrue(apk.exists());

        // The game's package is not taken for the SDK update, which downloads and checks its own.
        XYSdk.checkUpdate(main, "1.0");
        AppHarness.idle(2);
        AppHarness.next(main);
        // next(main) moves past the screen checkUpdate started; the update button is then looked
        // up in the latest dialog.
        TextView action = AppHarness.view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "xy_btn_action_update");
        assertEquals("立即更新", action.getText().toString());
        action.performClick();
        AppHarness.idle(2);
        assertEquals("点击安装", action.getText().toString());

        // A refused permission of another request leaves the game as it is.
        main.onRequestPermissionsResult(XYSdk.XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        AppHarness.idle(3);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        // Refused storage: the app's settings page, then the game ends.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        bridge.downloadGame(url);
        answer(main, 255566, PackageManager.PERMISSION_DENIED);
        // The refusal ends the game during this idle, which must make AppHarness.exits hold.
        assertTrue(AppHarness.exits(() -> AppHarness.idle(3)));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own package.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertTrue(main.isFinishing());
    }

    /** The system's answer to the request the page's call made. */
    private static void answer(Activity main, int requestCode, int result) {
        // Uses the last permission request MainActivity made; its code must match, and one result
        // is sent for the request's permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        shadowOf(main).clearNextStartedActivities(); // the system's permission screen
        main.onRequestPermissionsResult(requestCode, request.requestedPermissions, new int[]{result});
    }
}
