/*
 * Tests password login on the account tab of the theme login screen. It uses the one-key account
 * that the first boot registered, read from the local account store. An empty account, a too-short
 * password and a wrong password are each turned away by a toast while the screen stays open. The
 * right password finishes the screen and loads the game page with the new uid. It also saves the
 * account with the same password and type 0.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.AppHarness;
import com.xy.AppTest;
import com.xy.MainActivity;
import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.widget.AccountDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job: account login on the login screen's account tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeAccountLoginTest extends AppTest {

    @Test
    public void accountAndPasswordLogInAndAreSaved() throws Exception {
        MainActivity main = AppHarness.boot().get();
        AppHarness.next(main);
        AppHarness.idle(5);
        // the one-key account the first start registered
        AccountRecord registered = new AccountDao(main).loadAccounts().get(0);
        Activity login = AppHarness.loginAgain(main);
        assertTrue(login instanceof XYLoginThemeActivity);

        AppHarness.view(login, "xy_btn_account_login").performClick();
        EditText account = AppHarness.view(login, "xy_et_account_login");
        EditText password = AppHarness.view(login, "xy_et_password_login");
        TextView action = AppHarness.view(login, "xy_btn_action_login");
        assertEquals("登录", action.getText().toString());

        action.performClick();
        assertEquals("请输入账号", AppHarness.toast());
        account.setText(registered.getAccount());
        // "abc" is turned away without any idle, so the length rule is checked before a request is
        // sent. The wrong password below needs the idle because its rejection comes back from the
        // server.
        password.setText("abc");
        action.performClick();
        assertEquals("密码格式错误", AppHarness.toast());
        password.setText(registered.getPassword() + "x");
        action.performClick();
        AppHarness.idle(2);
        assertEquals("密码错误", AppHarness.toast());
        assertFalse(login.isFinishing());

        password.setText(registered.getPassword());
        AppHarness.screenshot(login, "target/theme-account-login.png");
        action.performClick();
        AppHarness.idle(3);
        assertTrue(login.isFinishing());
        assertEquals(registered.getAccount(), XYSdk.userInfo.account);
        WebView game = AppHarness.find((ViewGroup) AppHarness.view(main, "ll_web"), WebView.class);
        assertTrue(shadowOf(game).getLastLoadedUrl().contains("native_uid=" + XYSdk.userInfo.id));
        // After login the record at index 0 is the account just used. It is stored with type 0,
        // where phone-code login stores 1.
        AccountRecord saved = new AccountDao(main).loadAccounts().get(0);
        assertEquals(registered.getAccount(), saved.getAccount());
        assertEquals(registered.getPassword(), saved.getPassword());
        assertEquals("0", saved.getType());
    }
}
