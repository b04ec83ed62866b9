/*
 * Covers password changes started from account management, and the forgotten-password screen
 * reached from the login flow. It uses the Screens helpers, and AccountManagementTest.bindPhone
 * for the flows that need a bound phone. The change screen runs as titled pages: choose a way,
 * verify with the old password or a code to the secure phone, then enter the new password. The
 * saved password is checked in AccountDao right after it is set. forgotPassword logs out through
 * the account switch and walks the login screens to the reset screen that the last two tests
 * drive.
 */
package com.xy.account;

import static com.xy.AppHarness.toast;
import static com.xy.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.xy.AppHarness;
import com.xy.AppTest;
import com.xy.MainActivity;
import com.xy.common.xysdk.ConfirmDialog;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYServiceActivity;
import com.xy.common.xysdk.ui.XYSetthePasswordActivity;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.AccountDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Setting or changing the password from account management, and the forgotten password from the login screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasswordTest extends AppTest {

    @Test
    public void changeWithTheOldPasswordThenLogInAgain() throws Exception {
        MainActivity main = loggedIn();
        Activity manager = accountManagement(main);
        String old = XYSdk.userInfo.password;
        tap(manager, "xyyou_lly_modify_password");
        Activity screen = next(manager);
        assertEquals("修改密码", text(screen, "xyyou_tv_title"));
        // This option verifies with the old password. The next screen's single field is reused for
        // both the old and the new password.
        tap(screen, "xyyou_rl_password_change_options_password");
        assertEquals("输入原密码", text(screen, "xyyou_tv_title"));
        // "abc" fails the format check without a server call. A well-formed wrong password gets
        // the server's error instead.
        type(screen, "xyyou_edit_account_setnewpassword", "abc");
        tap(screen, "xyyou_bt_confirm");
        assertEquals("密码格式错误", toast());
        type(screen, "xyyou_edit_account_setnewpassword", "wrong-pass");
        tap(screen, "xyyou_bt_confirm");
        assertEquals("密码错误", toast());
        type(screen, "xyyou_edit_account_setnewpassword", old);
        tap(screen, "xyyou_bt_confirm");
        assertEquals("请设置新密码", text(screen, "xyyou_tv_title"));
        type(screen, "xyyou_edit_account_setnewpassword", "newpass123");
        tap(screen, "xyyou_bt_confirm");
        assertEquals("是否立即重新登录？", dialogText("xyyou_tv_content_dialog"));
        // The locally saved password is already updated while the relogin question is still
        // showing.
        assertEquals("newpass123", new AccountDao(main).loadAccounts().get(0).getPassword());
        // The cancel view on the relogin dialog logs out and opens the account choice. The ok
        // view, used in the next test, keeps the user logged in.
        tapInDialog("xyyou_tv_cancel_dialog");
        assertTrue(screen.isFinishing());
        assertFalse(StringUtils.isLogined);
        AppHarness.idle(3);
        assertTrue(next(main) instanceof XYChangeAccountActivity);
    }

    @Test
    public void changeByCodeToTheSecurePhone() throws Exception {
        MainActivity main = loggedIn();
        Activity manager = accountManagement(main);
        AccountManagementTest.bindPhone(manager, "13900004444");
        tap(manager, "xyyou_lly_modify_password");
        Activity screen = next(manager);
        tap(screen, "xyyou_rl_password_change_options_phone");
        assertEquals("密保手机验证", text(screen, "xyyou_tv_title"));
        tap(screen, "xyyou_bt_securecellphoneverification");
        // A five-digit code gets the SMS-code error toast.
        code(screen, "xyyou_verificationcodeview", "12345");
        tap(screen, "xyyou_bt_complete");
        assertEquals("短信验证码错误", toast());
        code(screen, "xyyou_verificationcodeview", AppHarness.server.smsCode("13900004444"));
        tap(screen, "xyyou_bt_complete");
        type(screen, "xyyou_edit_account_setnewpassword", "bycode123");
        tap(screen, "xyyou_bt_confirm");
        assertEquals("bycode123", new AccountDao(main).loadAccounts().get(0).getPassword());
        tapInDialog("xyyou_tv_ok_dialog");
        assertTrue(screen.isFinishing());
        assertTrue(StringUtils.isLogined);
    }

    /** Account management's page 2 opens the screen with no "isetpass": a first password by code to the bound phone. */
    @Test
    public void firstPasswordByCodeWhenOpenedWithoutTheExtra() throws Exception {
        MainActivity main = loggedIn();
        Activity manager = accountManagement(main);
        AccountManagementTest.bindPhone(manager, "13900007777");
        // Opened without the extra, the screen sets a first password: it shows the bound phone
        // masked and starts at the code page.
        manager.startActivity(new Intent(manager, XYSetthePasswordActivity.class));
        Activity screen = next(manager);
        assertEquals("设置密码", text(screen, "xyyou_tv_title"));
        assertEquals("139****7777", text(screen, "xyyou_tv_inbind_phone"));
        tap(screen, "xyyou_bt_inbind_phone");
        code(screen, "xyyou_verificationcodeview", AppHarness.server.smsCode("13900007777"));
        tap(screen, "xyyou_bt_complete");
        // Five characters fails the 6 to 20 letters, digits and symbols rule.
        type(screen, "xyyou_edit_account_setnewpassword", "12345");
        tap(screen, "xyyou_bt_confirm");
        assertEquals("密码格式错误\n6~20位字母数字符号", toast());
        type(screen, "xyyou_edit_account_setnewpassword", "first123");
        tap(screen, "xyyou_bt_confirm");
        assertEquals("是否立即重新登录？", dialogText("xyyou_tv_content_dialog"));
        assertEquals("first123", new AccountDao(main).loadAccounts().get(0).getPassword());
    }

    /** Logged out from account management, then the login screen's forgot-password button. */
    static Activity forgotPassword(MainActivity main) throws Exception {
        // Switching from account management leads to the account choice. From there, "other
        // account", then the account-login tab, then forget password. The action button stays
        // hidden until a way is chosen.
        Activity change = switchAccount(main, accountManagement(main));
        tap(change, "xy_tv_other_changeAccount");
        Activity login = next(change);
        tap(login, "xy_btn_account_login");
        tap(login, "xy_btn_forgetpw_login");
        Activity screen = next(login);
        assertEquals("忘记密码", text(screen, "xyyou_tv_title"));
        assertFalse(shown(screen, "xy_btn_action_forgetpw"));
        return screen;
    }

    @Test
    public void forgotPasswordByTheBoundPhoneThenLoggedIn() throws Exception {
        MainActivity main = loggedIn();
        AccountManagementTest.bindPhone(accountManagement(main), "13600006666");
        String account = XYSdk.userInfo.account;
        Activity screen = forgotPassword(main);
        // Self-service needs an account first. The action button then shows that account's bound
        // phone, masked.
        tap(screen, "xy_btn_zizhu_forgetpw");
        type(screen, "xy_et_account_forgetpw", account);
        tap(screen, "xy_btn_action_forgetpw");
        assertEquals("136****6666", text(screen, "xy_tv_phone_forgetpw"));
        code(screen, "xy_cv_code_forgetpw", "000000");
        tap(screen, "xy_btn_action_forgetpw");
        assertEquals("验证码错误", toast());
        code(screen, "xy_cv_code_forgetpw", AppHarness.server.smsCode("13600006666"));
        tap(screen, "xy_btn_action_forgetpw");
        assertEquals("设置新密码", text(screen, "xyyou_tv_title"));
        type(screen, "xy_et_password_login", "forgot123");
        tap(screen, "xy_btn_action_forgetpw");
        AppHarness.screenshot(screen, "target/password-reset.png");
        // After the reset, a success panel shows. After idling, the screen finishes and logs in as
        // the same account with the new password saved.
        assertTrue(shown(screen, "xy_rl_succ_forgetpw"));
        AppHarness.idle(3);
        assertTrue(screen.isFinishing());
        assertTrue(StringUtils.isLogined);
        assertEquals(account, XYSdk.userInfo.account);
        assertEquals("forgot123", new AccountDao(main).loadAccounts().get(0).getPassword());
    }

    @Test
    public void forgotPasswordWithoutPhoneAndTheOtherWays() throws Exception {
        MainActivity main = loggedIn();
        String account = XYSdk.userInfo.account;
        Activity screen = forgotPassword(main);
        // The manual-service way opens the service screen, and the app way shows a confirm dialog,
        // dismissed here before self-service is tried.
        tap(screen, "xy_btn_rengong_forgetpw");
        assertTrue(next(screen) instanceof XYServiceActivity);
        tap(screen, "xy_btn_app_forgetpw");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().dismiss();
        tap(screen, "xy_btn_zizhu_forgetpw");
        // Pressing the action button with an empty account field gives the enter-account toast.
        tap(screen, "xy_btn_action_forgetpw");
        assertEquals("请输入账号", toast());
        type(screen, "xy_et_account_forgetpw", account);
        tap(screen, "xy_btn_action_forgetpw");
        // For an account with no bound phone, the phone text is replaced by the contact-support
        // message and the code view is gone.
        assertEquals("重置密码", text(screen, "xyyou_tv_title"));
        assertEquals("该账号未绑定手机，请联系客服找回密码", text(screen, "xy_tv_phone_forgetpw"));
        assertEquals(View.GONE, AppHarness.view(screen, "xy_cv_code_forgetpw").getVisibility());
    }
}
