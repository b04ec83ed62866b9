/*
 * Exercises the account management page opened from the float menu, using the screen helpers
 * statically imported from Screens. bindPhone and returnTo are shared with PasswordTest: they bind
 * a phone through the bind screen and then pause and resume the page. The page relies on that
 * resume to show its phone labels again. The rename flow runs inside the manager activity itself
 * as a series of titled pages: code request, SMS code, new account name. Switching account logs
 * out and leads to the account choice.
 */
package com.xy.account;

import static com.xy.AppHarness.toast;
import static com.xy.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.xy.AppHarness;
import com.xy.AppTest;
import com.xy.MainActivity;
import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.widget.AccountDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Account management from the float menu, and binding or changing the phone from it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountManagementTest extends AppTest {

    /** Binds the phone from account management's row, as the user does; back on the page afterwards. */
    static void bindPhone(Activity manager, String mobile) throws Exception {
        // The row opens the bind screen. The code view is laid out, with a width above zero, only
        // after the number is submitted.
        tap(manager, "xyyou_lly_xyyou_inbind_phone");
        Activity bind = next(manager);
        type(bind, "xyyou_edit_input_mobile", mobile);
        tap(bind, "xyyou_bt_input_mobile");
        assertTrue(AppHarness.view(bind, "xyyou_verificationcodeview").getWidth() > 0);
        code(bind, "xyyou_verificationcodeview", AppHarness.server.smsCode(mobile));
        tap(bind, "xyyou_bt_complete");
        assertTrue(bind.isFinishing());
        returnTo(manager);
    }

    /** The page comes back to the front after a screen it opened closed. */
    static void returnTo(Activity activity) {
        // Pausing and then resuming stands in for the user coming back. The labels checked after
        // bindPhone, such as the masked phone, are read only after this resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    @Test
    public void statusThenRenameByCodeToTheBoundPhone() throws Exception {
        MainActivity main = loggedIn();
        Activity manager = accountManagement(main);
        AppHarness.screenshot(manager, "target/account-management.png");
        assertEquals("账号管理", text(manager, "xyyou_tv_title"));
        assertEquals(XYSdk.userInfo.account, text(manager, "xyyou_tv_username"));
        assertEquals("绑定手机", text(manager, "xyyou_tv_xyyou_inbind_phone"));
        assertEquals("修改密码", text(manager, "xyyou_tv_modify_password"));
        // The phone name view is hidden until a phone is bound.
        assertFalse(shown(manager, "xyyou_tv_iphoneaccount_name"));
        bindPhone(manager, "13900001111");
        assertEquals("换绑手机", text(manager, "xyyou_tv_xyyou_inbind_phone"));
        // The bound number is shown with its first three and last four digits, and four asterisks
        // in between.
        assertEquals("139****1111", text(manager, "xyyou_tv_iphoneaccount_name"));

        String old = XYSdk.userInfo.account;
        tap(manager, "xyyou_iv_modify_username");
        assertEquals("139****1111", text(manager, "xyyou_tv_inbind_phone_account"));
        tap(manager, "xyyou_bt_inbind_phone_account");
        // Backing out home while the resend countdown runs leaves the next rename free to send.
        tap(manager, "iv_query_back");
        // The second back leaves the code page and returns to the management home page.
        tap(manager, "iv_query_back");
        assertEquals("账号管理", text(manager, "xyyou_tv_title"));
        tap(manager, "xyyou_iv_modify_username");
        tap(manager, "xyyou_bt_inbind_phone_account");
        // The second request still reaches the code page even though the first countdown had
        // started.
        assertEquals("输入短信验证码", text(manager, "xyyou_tv_title"));
        code(manager, "xyyou_verificationcodeview_account", "000000");
        tap(manager, "xyyou_bt_complete_account");
        // A wrong code gets the error toast and keeps the user on the code page.
        assertEquals("验证码错误", toast());
        assertEquals("输入短信验证码", text(manager, "xyyou_tv_title"));
        code(manager, "xyyou_verificationcodeview_account", AppHarness.server.smsCode("13900001111"));
        tap(manager, "xyyou_bt_complete_account");
        assertEquals(old, text(manager, "xyyou_tv_loginaccount"));
        type(manager, "xyyou_et_newloginaccount", "abc");
        tap(manager, "xyyou_bt_newaccount_login");
        // Three characters fails the 6 to 20 letters-and-digits rule.
        assertEquals("账号格式错误\n6~20位字母数字组合", toast());
        type(manager, "xyyou_et_newloginaccount", "renamed01");
        tap(manager, "xyyou_bt_newaccount_login");
        // After a rename, the page shows the new name and then finishes once idled. The saved
        // record is renamed in place, so exactly one account stays stored.
        assertEquals("renamed01", text(manager, "xyyou_tv_new_loginaccount"));
        AppHarness.idle(2);
        assertTrue(manager.isFinishing());
        assertEquals("renamed01", XYSdk.userInfo.account);
        AccountRecord saved = new AccountDao(main).loadAccounts().get(0);
        assertEquals("renamed01", saved.getAccount());
        assertEquals(1, new AccountDao(main).loadAccounts().size());
    }

    /** Close inside the rename flow goes home as back does: the countdown stops and back then leaves the page. */
    @Test
    public void closeInTheRenameFlowGoesHome() throws Exception {
        Activity manager = accountManagement(loggedIn());
        bindPhone(manager, "13900004444");
        tap(manager, "xyyou_iv_modify_username");
        tap(manager, "xyyou_bt_inbind_phone_account");
        tap(manager, "iv_query_back");
        // Close on the code-request page goes home. Both code pages are then reached again and the
        // rename flow continues.
        tap(manager, "xyyou_iv_close");
        tap(manager, "xyyou_iv_modify_username");
        tap(manager, "xyyou_bt_inbind_phone_account");
        assertEquals("输入短信验证码", text(manager, "xyyou_tv_title"));
        code(manager, "xyyou_verificationcodeview_account", AppHarness.server.smsCode("13900004444"));
        tap(manager, "xyyou_bt_complete_account");
        assertEquals("设置登录账号", text(manager, "xyyou_tv_title"));
        // Close on the set-account page also goes home, and back then finishes the page rather
        // than stepping back through the flow.
        tap(manager, "xyyou_iv_close");
        assertEquals("账号管理", text(manager, "xyyou_tv_title"));
        manager.onBackPressed();
        assertTrue(manager.isFinishing());
    }

    @Test
    public void changePhoneByCodeToTheOldOneThenTheNewOne() throws Exception {
        Activity manager = accountManagement(loggedIn());
        bindPhone(manager, "13900002222");
        tap(manager, "xyyou_lly_xyyou_inbind_phone");
        Activity change = next(manager);
        // The change screen first sends a code to the old phone, then asks for the new one.
        assertEquals("手机换绑", text(change, "xyyou_tv_title"));
        assertEquals("139****2222", text(change, "xyyou_tv_inbind_phone"));
        tap(change, "xyyou_bt_inbind_phone");
        code(change, "xyyou_verificationcodeview", AppHarness.server.smsCode("13900002222"));
        tap(change, "xyyou_bt_complete");
        assertEquals("设置新手机", text(change, "xyyou_tv_title"));
        type(change, "xyyou_edit_input_mobile", "13900002222");
        tap(change, "xyyou_bt_input_mobile");
        // The new number must differ from the bound one, or the toast appears.
        assertEquals("新手机不能与老手机相同", toast());
        type(change, "xyyou_edit_input_mobile", "13900003333");
        tap(change, "xyyou_bt_input_mobile");
        code(change, "xyyou_verificationcodeview", AppHarness.server.smsCode("13900003333"));
        tap(change, "xyyou_bt_complete");
        AppHarness.screenshot(change, "target/phone-changed.png");
        assertEquals("绑定手机更新成功", text(change, "xyyou_tv_title"));
        assertEquals("139****3333", text(change, "xyyou_tv_inbind_phone"));
        // On the success page, the same button finishes the screen. The management page shows the
        // new number only after returnTo.
        tap(change, "xyyou_bt_inbind_phone");
        assertTrue(change.isFinishing());
        returnTo(manager);
        assertEquals("139****3333", text(manager, "xyyou_tv_iphoneaccount_name"));
    }

    @Test
    public void switchAccountAsksFirst() throws Exception {
        MainActivity main = loggedIn();
        Activity manager = accountManagement(main);
        tap(manager, "xyyou_lly_switch_account");
        // The ok view on this confirm dialog keeps the page open. The cancel view is the one that
        // goes ahead: it finishes the page, clears isLogined and, after idling, opens the account
        // choice.
        assertEquals("确定切换其他账号？", dialogText("xyyou_tv_content_dialog"));
        tapInDialog("xyyou_tv_ok_dialog");
        assertFalse(manager.isFinishing());
        tap(manager, "xyyou_lly_switch_account");
        tapInDialog("xyyou_tv_cancel_dialog");
        assertTrue(manager.isFinishing());
        assertFalse(StringUtils.isLogined);
        AppHarness.idle(3);
        assertTrue(next(main) instanceof XYChangeAccountActivity);
    }
}
