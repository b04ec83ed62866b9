/*
 * Drives the legacy login dialog under Robolectric and checks what each login route leaves behind.
 * Each test boots the app, has MainActivity start XYLoginDialogActivity for a result with
 * can_cancel, then types into and taps its views by resource id name. It then checks toasts, the
 * result code, the uid the game received and the newest locally saved account. The helpers all
 * work on the one dialog Activity handle, and assertLoggedIn lets the harness idle before
 * checking. Server-side accounts, phone bindings and SMS codes are set up through AppHarness.api
 * and read back through AppHarness.server.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.XYLoginDialogActivity;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.AccountDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Job 9: the legacy login dialog, started for a result by a caller with can_cancel, logs in as
 * guest, by account, by a new registration or by phone code, and resets a password by phone code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginDialogTest extends AppTest {

    /** Boots the app; the dialog stands in for its first login screen. */
    private static MainActivity boot() throws Exception {
        // Robolectric's getNextStartedActivity takes the intent started at boot off main's queue,
        // so the next intent left there is the dialog each test starts itself.
        MainActivity main = AppHarness.boot().get();
        assertNotNull(shadowOf(main).getNextStartedActivity());
        return main;
    }

    /** The game activity starts the dialog for a result, letting the user cancel it. */
    private static Activity dialog(MainActivity main) throws Exception {
        // Request code 7 is only echoed back in the result. can_cancel is what lets a tap on the
        // outer layout close the dialog with RESULT_CANCELED, as the account test checks.
        main.startActivityForResult(new Intent(main, XYLoginDialogActivity.class).putExtra("can_cancel", true), 7);
        return AppHarness.next(main);
    }

    private static void type(Activity dialog, String id, String text) {
        ((EditText) AppHarness.view(dialog, id)).setText(text);
    }

    private static void tap(Activity dialog, String id) {
        AppHarness.view(dialog, id).performClick();
    }

    private static String field(Activity dialog, String id) {
        return ((TextView) AppHarness.view(dialog, id)).getText().toString();
    }

    /**
     * Idles before checking, because a successful login finishes the dialog and hands the uid to
     * the game only after the server reply has been handled.
     */
    private static void assertLoggedIn(Activity dialog, MainActivity main, String uid) throws Exception {
        AppHarness.idle(4);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(uid, AutoLoginTest.gameUid(main));
    }

    /** The newest saved account, which the next start logs in by itself. */
    private static void assertSaved(String account, String password, String type) {
        // Throws if nothing is saved. The type is "0" after a registration with a password and "1"
        // after a phone-code login, as the tests below expect.
        AccountRecord saved = new AccountDao(RuntimeEnvironment.getApplication()).loadAccounts().get(0);
        assertEquals(account, saved.getAccount());
        assertEquals(password, saved.getPassword());
        assertEquals(type, saved.getType());
    }

    @Test
    public void guestLoginWhenNothingIsSaved() throws Exception {
        MainActivity main = boot();
        // Removes the one-key guest account from local storage first. The expected uid then comes
        // from logging in with the one-key credentials straight against the server.
        new AccountDao(RuntimeEnvironment.getApplication()).deleteAccount(StringUtils.onekeyusername);
        Activity dialog = dialog(main);
        assertLoggedIn(dialog, main, AppHarness.api("/sdkv2/account/login?account=" + StringUtils.onekeyusername
                + "&password=" + StringUtils.onekeypassword).get("uid"));
    }

    @Test
    public void accountLoginChecksItsFieldsAndTheServerAnswer() throws Exception {
        // The account must exist on the server before the dialog can log into it.
        Map<String, String> user = AppHarness.api("/sdkv2/account/register?account=xydialog1&password=pass111");
        MainActivity main = boot();
        Activity dialog = dialog(main);
        // The outer layout acts as the cancel area because the dialog was opened with can_cancel.
        tap(dialog, "xyyou_layoutDialog");
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());

        dialog = dialog(main);
        AppHarness.screenshot(dialog, "target/dialog-first.png");
        tap(dialog, "xyyou_loginSwitch");
        AppHarness.screenshot(dialog, "target/dialog-login.png");
        type(dialog, "xyyou_accountEdit", "xydialog1");
        // An empty password is rejected before any request is sent: the toast is read at once,
        // without idling.
        type(dialog, "xyyou_passwordEdit", "");
        tap(dialog, "xyyou_btnAction");
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());
        type(dialog, "xyyou_passwordEdit", "wrong11");
        // A wrong password needs a server reply, so the test idles before reading the toast, and
        // the dialog stays open for another try.
        tap(dialog, "xyyou_btnAction");
        AppHarness.idle(2);
        assertEquals("密码错误", AppHarness.toast());
        assertFalse(dialog.isFinishing());
        type(dialog, "xyyou_passwordEdit", "pass111");
        tap(dialog, "xyyou_btnAction");
        assertLoggedIn(dialog, main, user.get("uid"));

        // After a password login the register tab registers a new account.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fresh dialog opens on the register tab, which prefills a generated account name. After
        // registering, the same name appears in the registration result view.
        dialog = dialog(main);
        tap(dialog, "xyyou_registerSwitch");
        AppHarness.idle(1);
        String account = field(dialog, "xyyou_accountEdit");
        type(dialog, "xyyou_passwordEdit", "pass123");
        tap(dialog, "xyyou_btnAction");
        AppHarness.idle(1);
        assertEquals(account, field(dialog, "xyyou_registerAccount"));
    }

    @Test
    public void registerAfterTheOneKeyAccountChecksThePassword() throws Exception {
        // The permission is granted before boot, so the registration flows in this test run with
        // it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = boot();
        Activity dialog = dialog(main);
        // On first open the dialog prefills the one-key account. One tap registers it, and a
        // second tap on the result page finishes the dialog as that account.
        assertEquals(StringUtils.onekeyusername, field(dialog, "xyyou_accountEdit"));
        tap(dialog, "xyyou_btnAction");
        AppHarness.idle(1);
        assertEquals(StringUtils.onekeyusername, field(dialog, "xyyou_registerAccount"));
        AppHarness.screenshot(dialog, "target/dialog-registered.png");
        tap(dialog, "xyyou_btnAction");
        assertTrue(dialog.isFinishing());
        assertEquals(StringUtils.onekeyusername, XYSdk.userInfo.account);

        dialog = dialog(main);
        tap(dialog, "xyyou_registerSwitch");
        AppHarness.idle(1);
        String account = field(dialog, "xyyou_accountEdit");
        // Generated account names start with "xy".
        assertTrue(account.startsWith("xy"));
        // Five characters is below the 6 to 20 range, so the length toast appears without idling.
        type(dialog, "xyyou_passwordEdit", "12345");
        tap(dialog, "xyyou_btnAction");
        assertEquals("密码长度必须在6-20之间", ShadowToast.getTextOfLatestToast());
        type(dialog, "xyyou_passwordEdit", "pass123");
        tap(dialog, "xyyou_btnAction");
        AppHarness.idle(1);
        assertEquals(account, field(dialog, "xyyou_registerAccount"));
        // The result page's action button confirms the new account. That sets userInfo at once,
        // while the game's uid arrives only after assertLoggedIn idles.
        tap(dialog, "xyyou_btnAction");
        assertEquals(account, XYSdk.userInfo.account);
        assertLoggedIn(dialog, main, XYSdk.userInfo.id);
        // Registered accounts are saved with their password and type "0".
        assertSaved(account, "pass123", "0");
    }

    @Test
    public void phoneCodeLoginThenThePhoneLogsInByItself() throws Exception {
        MainActivity main = boot();
        Activity dialog = dialog(main);
        tap(dialog, "xyyou_mobileSwitch");
        // A seven-digit number is rejected before any code is requested.
        type(dialog, "xyyou_mobileEdit", "1390000");
        tap(dialog, "xyyou_btnPasswordGet");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(dialog, "xyyou_mobileEdit", "13900000021");
        tap(dialog, "xyyou_btnPasswordGet");
        AppHarness.idle(1);
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        // The fake server keeps the code it sent for each phone number, so the test can type the
        // real one.
        type(dialog, "xyyou_passwordEdit", AppHarness.server.smsCode("13900000021"));
        tap(dialog, "xyyou_btnAction");
        AppHarness.idle(4);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("13900000021", XYSdk.userInfo.account);
        // A phone-code login saves the phone number as the account, with a null password and type
        // "1".
        assertSaved("13900000021", null, "1");
        String uid = XYSdk.userInfo.id;
        assertEquals(uid, AutoLoginTest.gameUid(main));
        // The server accepts the new uid and token together.
        assertNotNull(AppHarness.api("/sdkv2/profile/getUserStatus?uid=" + uid + "&token=" + XYSdk.userInfo.token));

        // With userInfo cleared, the next dialog logs in by itself from the saved phone account,
        // with no input at all.
        XYSdk.userInfo = null;
        dialog = dialog(main);
        assertLoggedIn(dialog, main, uid);
    }

    @Test
    public void forgottenPasswordIsResetByPhoneCodeAndLogsIn() throws Exception {
        // Setup: register the account, send a bind code of type 4 to the phone, then bind that
        // phone with the code the server generated.
        Map<String, String> user = AppHarness.api("/sdkv2/account/register?account=xyforgot1&password=pass111");
        AppHarness.api("/sdkv2/account/sendMobileCode?mobile=13900000031&type=4");
        AppHarness.api("/sdkv2/profile/bindMobile?uid=" + user.get("uid") + "&token=" + user.get("token")
                + "&mobile=13900000031&code=" + AppHarness.server.smsCode("13900000031"));
        MainActivity main = boot();
        Activity dialog = dialog(main);
        tap(dialog, "xyyou_loginSwitch");
        // The forget-password mode reuses the account, mobile and password fields for the reset.
        tap(dialog, "xyyou_btnForgetPassword");
        type(dialog, "xyyou_accountEdit", "xyforgot1");
        type(dialog, "xyyou_mobileEdit", "13900000031");
        tap(dialog, "xyyou_btnPasswordGet");
        AppHarness.idle(1);
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        // The get-code button stays disabled after a successful send.
        assertFalse(AppHarness.view(dialog, "xyyou_btnPasswordGet").isEnabled());
        type(dialog, "xyyou_passwordEdit", AppHarness.server.smsCode("13900000031"));
        tap(dialog, "xyyou_btnAction");
        AppHarness.idle(1);
        // Once the code is accepted, the account and password fields take the new password and its
        // confirmation, so different values give the mismatch toast.
        type(dialog, "xyyou_accountEdit", "newpass1");
        type(dialog, "xyyou_passwordEdit", "newpass2");
        tap(dialog, "xyyou_btnAction");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        type(dialog, "xyyou_passwordEdit", "newpass1");
        tap(dialog, "xyyou_btnAction");
        AppHarness.idle(1);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // After the reset, the fields are refilled with the account and the new password, so one
        // more tap on the action button logs in.
        assertEquals("xyforgot1", field(dialog, "xyyou_accountEdit"));
        assertEquals("newpass1", field(dialog, "xyyou_passwordEdit"));
        tap(dialog, "xyyou_btnAction");
        assertLoggedIn(dialog, main, user.get("uid"));
    }
}
