package com.xy.account;

import static com.xy.AppHarness.toast;
import static com.xy.account.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.xy.AppHarness;
import com.xy.AppTest;
import com.xy.MainActivity;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.XYAntiAddictionActivity;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYRealNameActivity;
import com.xy.common.xysdk.ui.XYServiceActivity;
import com.xy.common.xysdk.util.SpUtil;
import com.xy.common.xysdk.util.StringUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Real-name verification from account management and at login, and the anti-addiction notice its verdict brings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealNameTest extends AppTest {

    /**
     * The stub server is shared by every test, so a test that turns the real-name demand on would
     * leave it on, and a later test's login would open the form.
     */
    @After
    public void loginWithoutRealName() {
        AppHarness.server.requireRealName(false);
    }

    @Test
    public void realNameFromAccountManagement() throws Exception {
        MainActivity main = loggedIn();
        Activity manager = accountManagement(main);
        tap(manager, "xyyou_iv_head");
        tapInDialog("tv_ok");
        Activity form = next(manager);
        assertTrue(form instanceof XYRealNameActivity);
        type(form, "et_name", "张三");
        // A 10-digit card is refused with a toast and the form stays open. The 18-digit card below
        // is accepted.
        type(form, "et_card", "1101011990");
        tap(form, "bt_ok");
        assertEquals("请输入正确的身份证号码", toast());
        assertFalse(form.isFinishing());
        type(form, "et_card", "110101199001011234");
        tap(form, "bt_ok");
        assertTrue(form.isFinishing());
        assertEquals("1", StringUtils.isbang);

        // Verifying changes the page to show the verified icon. Its dialog masks the name to its
        // first character. It masks the 18-digit card to its first and last two digits: 2 + 14
        // stars + 2.
        tap(accountManagement(main), "xyyou_iv_haverealname");
        assertEquals("张*", dialogText("xyyou_tv_identitycard_name"));
        assertEquals("11**************34", dialogText("xyyou_tv_identitycard_id"));
    }

    /** A minor verified from account management: the status's ischild brings the page's child view. */
    @Test
    public void aMinorsAccountPageShowsTheChildView() throws Exception {
        MainActivity main = loggedIn();
        Activity manager = accountManagement(main);
        // The switch-account button of the child view stays hidden until the status says the user
        // is a child.
        assertFalse(shown(manager, "xyyou_bt_switch_account"));
        tap(manager, "xyyou_iv_head");
        tapInDialog("tv_ok");
        Activity form = next(manager);
        type(form, "et_name", "李四");
        type(form, "et_card", "110101201401011234");
        tap(form, "bt_ok");
        // The page is opened again, so it reads the status the verdict left.
        manager = accountManagement(main);
        assertTrue(shown(manager, "xyyou_bt_switch_account"));
        assertFalse(shown(manager, "xyyou_lly_management"));
    }

    /** The heartbeat's notice to an unverified user, after a login that set no login callback: verifying closes the form. */
    @Test
    public void realNameFromTheNoticeAfterAPlainLogin() throws Exception {
        MainActivity main = loggedIn();
        // As in a new process: only a second verification at login sets the callback.
        StringUtils.loginCallBack = null;
        main.startActivity(new Intent(main, XYAntiAddictionActivity.class).putExtra("usertype", 1).putExtra("logintype", 1));
        Activity notice = next(main);
        tap(notice, "xyyou_bt_realname");
        Activity form = next(notice);
        assertTrue(form instanceof XYRealNameActivity);
        type(form, "et_name", "赵六");
        type(form, "et_card", "110101198501011234");
        tap(form, "bt_ok");
        assertTrue(form.isFinishing());
    }

    /** Login asks for real name; an adult's verdict finishes the login. */
    @Test
    public void loginRequiresRealName() throws Exception {
        // This stays on for the whole test; the @After turns it off.
        AppHarness.server.requireRealName(true);
        MainActivity main = boot();
        // The auto-login screen that boot starts is the one that starts the form, so the form is
        // two starts away from the game screen.
        Activity form = next(next(main));
        type(form, "et_name", "王五");
        type(form, "et_card", "110101198001011234");
        tap(form, "bt_ok");
        // The login completes only after the server's answers arrive, which takes a few idle
        // rounds.
        AppHarness.idle(3);
        assertTrue(form.isFinishing());
        assertTrue(StringUtils.isLogined);
        // The host was handed the user, and starts the game with its token.
        assertEquals(XYSdk.userInfo.token, SpUtil.get(main, "native_token", ""));
    }

    /** Login asks for real name; a minor's verdict limits play: the notice, its service link, and switch account. */
    @Test
    public void aMinorIsShownTheLimitAndSwitchesAccount() throws Exception {
        AppHarness.server.requireRealName(true);
        MainActivity main = boot();
        Activity form = next(next(main));
        type(form, "et_name", "李四");
        type(form, "et_card", "110101201501011234");
        tap(form, "bt_ok");
        assertTrue(form.isFinishing());
        Activity notice = next(main);
        assertTrue(notice instanceof XYAntiAddictionActivity);
        AppHarness.screenshot(notice, "target/anti-addiction.png");
        // A minor's notice states the time limit before anything else.
        assertTrue(text(notice, "xyyou_tv_realname").startsWith("根据国家防沉迷规定，未成年人仅可在周五"));
        tapLink(notice, "xyyou_tv_explain");
        assertTrue(next(notice) instanceof XYServiceActivity);
        tap(notice, "xyyou_bt_realname");
        assertEquals("确定切换其他账号？", dialogText("xyyou_tv_content_dialog"));
        // OK on this confirm dialog keeps the notice open. Cancel is the button that switches
        // account.
        tapInDialog("xyyou_tv_ok_dialog");
        assertFalse(notice.isFinishing());
        tap(notice, "xyyou_bt_realname");
        tapInDialog("xyyou_tv_cancel_dialog");
        assertTrue(notice.isFinishing());
        assertFalse(StringUtils.isLogined);
        // Switching logs the user out. The change-account screen starts only after these idle
        // rounds.
        AppHarness.idle(3);
        assertTrue(next(main) instanceof XYChangeAccountActivity);
    }
}
