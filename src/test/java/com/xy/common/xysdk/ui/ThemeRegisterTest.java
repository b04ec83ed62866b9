/*
 * Tests register on the register tab of the theme login screen. The tab proposes an account of
 * "xy" plus six digits and an eight-character password, and refresh replaces the account. A
 * three-letter account is refused. A valid account registers, turns the button into start game and
 * locks the account field. The panel then asks to write to external storage to save a picture of
 * the account. Granting it writes one file under gamesnap. A few seconds later the screen
 * finishes, the game page loads the new uid, and the account is stored first.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.AppHarness;
import com.xy.AppTest;
import com.xy.MainActivity;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.widget.AccountDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Job: register on the login screen's register tab, then the start-game panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeRegisterTest extends AppTest {

    @Test
    public void registerSavesTheAccountPictureAndStartsTheGame() throws Exception {
        MainActivity main = AppHarness.boot().get();
        AppHarness.next(main);
        AppHarness.idle(5);
        Activity login = AppHarness.loginAgain(main);
        assertTrue(login instanceof XYLoginThemeActivity);

        AppHarness.view(login, "xy_btn_register_login").performClick();
        AppHarness.idle(2);
        EditText account = AppHarness.view(login, "xy_et_account_login");
        EditText password = AppHarness.view(login, "xy_et_password_login");
        TextView action = AppHarness.view(login, "xy_btn_action_login");
        assertEquals("已随机生成试玩账号，可手动修改。", AppHarness.toast());
        String first = account.getText().toString();
        // "xy" followed by exactly six digits. For example "xy123456" matches, while "xy12345" and
        // "xy1234567" do not.
        assertTrue(first.matches("xy\\d{6}"));
        AppHarness.view(login, "xy_iv_refresh_login").performClick();
        AppHarness.idle(2);
        assertNotEquals(first, account.getText().toString());
        assertEquals(8, password.getText().length());

        // "abc" is refused with no idle, so the format rule runs before any request. "player_one"
        // passes and goes to the server, hence the idle after the next click.
        account.setText("abc");
        action.performClick();
        assertEquals("账号格式错误", AppHarness.toast());
        account.setText("player_one");
        action.performClick();
        AppHarness.idle(2);
        assertEquals("开始游戏", action.getText().toString());
        assertFalse(account.isEnabled());
        assertEquals("player_one", XYSdk.userInfo.account);

        // the panel asks to save the account picture; the user allows it
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow grant and the direct onRequestPermissionsResult call stand in for the answer
        // from the system dialog, so the panel goes on to save the picture.
        login.onRequestPermissionsResult(shadowOf(login).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHarness.idle(2);
        assertEquals("保存截图成功", AppHarness.toast());
        // The folder holds exactly one file, the one written after the single granted save.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "gamesnap").list().length);
        AppHarness.screenshot(login, "target/theme-register-start.png");
        assertFalse(login.isFinishing());
        // The screen was not finishing just before, so it is these six idle seconds, not the
        // grant, that let the panel's delayed start finish it.
        AppHarness.idle(6);
        assertTrue(login.isFinishing());
        WebView game = AppHarness.find((ViewGroup) AppHarness.view(main, "ll_web"), WebView.class);
        assertTrue(shadowOf(game).getLastLoadedUrl().contains("native_uid=" + XYSdk.userInfo.id));
        assertEquals("player_one", new AccountDao(main).loadAccounts().get(0).getAccount());
    }
}
