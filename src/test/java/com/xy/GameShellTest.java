/*
 * Covers two shell jobs. Back, pressed as a key down and up, opens an exit dialog whose positive
 * button keeps the game and whose negative button ends it. The SDK update runs in
 * DownloadUpActivity, whose views are looked up in the latest dialog. A package failing its MD5
 * check is refused and deleted, and the screen's rotating tips stop when it ends. A good package
 * is downloaded, checked and offered for install through the file provider, and a vanished package
 * sends the install button back to the download.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.DownloadUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs: the Back key's exit dialog, and the SDK update download (XYSdk.checkUpdate). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameShellTest extends AppTest {

    @Test
    public void backAsksBeforeEndingTheGame() throws Exception {
        final ActivityController<MainActivity> main = AppHarness.boot();
        AlertDialog dialog = pressBack(main.get());
        assertEquals("确定退出游戏？", shadowOf(dialog).getMessage().toString());
        ShadowLooper.idleMainLooper();
        AppHarness.screenshot(dialog, "target/exit-dialog.png");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "取消"
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(main.get().isFinishing());

        final AlertDialog again = pressBack(main.get());
        // The negative button is the one labelled 确定, and its click ends the game inside
        // AppHarness.exits.
        assertEquals("确定", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(AppHarness.exits(() -> {
            again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
        }));
        assertTrue(main.get().isFinishing());
    }

    private static AlertDialog pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The dialog opened by the key press is taken as the latest AlertDialog and must be
        // showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void sdkUpdateDownloadsChecksAndInstalls() throws Exception {
        // Write permission is granted first so the download may write to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, public directories lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ActivityController<MainActivity> main = AppHarness.boot();
        String url = AppHarness.server.baseUrl() + "/files/sdk-update.apk";
        File apk = new File(Environment.getExternalStoragePublicDirectory("apkDownloads"), "sdk-update.apk");

        // A package that does not match its MD5 is refused and removed.
        ActivityController<DownloadUpActivity> wrongScreen = Robolectric.buildActivity(DownloadUpActivity.class, new Intent(main.get(), DownloadUpActivity.class)
                .putExtra("downloadUrl", url).putExtra("fileMd5", "00000000000000000000000000000000")).setup();
        Activity wrong = wrongScreen.get();
        // Tapping the update button downloads from the server; the failed check leaves the title
        // as it was and removes the file.
        tap(wrong, "xy_btn_action_update");
        AppHarness.idle(2);
        assertEquals("文件校验失败，请重新下载", ShadowToast.getTextOfLatestToast());
        assertEquals("游戏正在更新中", text(wrong, "xy_tv_title_update"));
        assertFalse(apk.exists());
        wrong.finish();
        // The activity is finished and taken through destroy so the tip rotation can be seen to
        // stop.
        wrongScreen.pause().stop().destroy();
        AppHarness.idle(1);
        String tip = text(wrong, "xy_tv_content_update");
        Thread.sleep(4500); // the tips turn every 4 s of real time, until the screen ends
        AppHarness.idle(1);
        // The tip is unchanged after more than one 4 s turn, so the rotation ended with the
        // screen.
        assertEquals(tip, text(wrong, "xy_tv_content_update"));

        // checkUpdate starts DownloadUpActivity on MainActivity; unlike the screen above, this one
        // downloads a package that passes the check.
        XYSdk.checkUpdate(main.get(), "1.0");
        AppHarness.idle(2);
        Activity update = AppHarness.next(main.get());
        assertTrue(update instanceof DownloadUpActivity);
        assertEquals("立即更新", text(update, "xy_btn_action_update"));
        tap(update, "xy_btn_action_update");
        AppHarness.idle(2);
        assertEquals("0.00M/0.00M", text(update, "xy_tv_size_update")); // set by the progress callback only
        assertEquals("100%", text(update, "xy_tv_percent_update"));
        assertEquals("游戏下载完毕", text(update, "xy_tv_title_update"));
        assertTrue(apk.exists());
        // The screenshot is taken of the latest dialog, where the update screen's views sit.
        AppHarness.screenshot(ShadowDialog.getLatestDialog(), "target/sdk-update.png");

        tap(update, "xy_btn_action_update"); // "点击安装"
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the apk through the app's file provider rather than a file
        // path.
        assertEquals("content://com.xy.h5game.fileprovider/apk_downloads/sdk-update.apk", install.getData().toString());

        // The package is gone: the install prompt leads back to the download.
        assertTrue(apk.delete());
        XYSdk.checkUpdate(main.get(), "1.0");
        AppHarness.idle(2);
        Activity again = AppHarness.next(main.get());
        assertEquals("点击安装", text(again, "xy_btn_action_update"));
        tap(again, "xy_btn_action_update");
        assertEquals("立即更新", text(again, "xy_btn_action_update"));
    }

    private static void tap(Activity activity, String id) {
        dialogView(activity, id).performClick();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) dialogView(activity, id)).getText().toString();
    }

    /**
     * Views are looked up in the latest dialog shown, not in the activity's own window. The
     * activity gives only the resources and package name, so once another dialog opens the lookups
     * move to it.
     */
    private static android.view.View dialogView(Activity activity, String id) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }
}
