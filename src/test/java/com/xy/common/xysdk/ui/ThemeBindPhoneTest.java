/*
 * Tests the phone-bind step of the start-game panel that follows a register on the theme login
 * screen. The helper opens login again, registers the generated account and taps bind, which ends
 * on the phone-entry page. The test runs this flow twice. The first time it closes the page, which
 * still completes the login. The second time it binds a phone: an empty number and a wrong code
 * each get a toast, and the code the server issued binds the phone, shows success and finishes the
 * screen a few seconds later.
 */
package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.AppHarness;
import com.xy.AppTest;
import com.xy.MainActivity;
import com.xy.common.xysdk.widget.XY_CodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job: binding a phone from the start-game panel after register, or skipping it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeBindPhoneTest extends AppTest {

    /** Registers the random account and taps the panel's bind button. */
    private static Activity registerAndBind(MainActivity main) throws Exception {
        // Each call opens a fresh login screen, so the flow can run twice in one booted app.
        Activity login = AppHarness.loginAgain(main);
        AppHarness.view(login, "xy_btn_register_login").performClick();
        AppHarness.idle(2);
        // The register tab's generated fields are left as they are, so the action button registers
        // straight away and the start-game panel with its bind button follows.
        AppHarness.view(login, "xy_btn_action_login").performClick();
        AppHarness.idle(2);
        AppHarness.view(login, "xy_btn_bindPhone_login").performClick();
        assertEquals("输入手机号", ((TextView) AppHarness.view(login, "xy_tv_title_login")).getText().toString());
        return login;
    }

    @Test
    public void bindPhoneThenTheGameStarts_skipStartsItToo() throws Exception {
        MainActivity main = AppHarness.boot().get();
        AppHarness.next(main);
        AppHarness.idle(5);

        Activity login = registerAndBind(main);
        // Closing the bind page skips binding. The screen finishes and the login still counts.
        AppHarness.view(login, "xy_btn_close_login").performClick();
        AppHarness.idle(1);
        assertTrue(login.isFinishing());
        assertTrue(XYLoginCenter.instance().isLogined());

        login = registerAndBind(main);
        TextView action = AppHarness.view(login, "xy_btn_action_login");
        action.performClick();
        assertEquals("请输入手机号", AppHarness.toast());
        ((EditText) AppHarness.view(login, "xy_et_phone_login")).setText("13700002222");
        action.performClick();
        AppHarness.idle(2);
        assertEquals("完成", action.getText().toString());
        XY_CodeView codeView = AppHarness.view(login, "xy_cv_code_login");
        typeCode(codeView, "000000");
        action.performClick();
        AppHarness.idle(2);
        assertEquals("验证码错误", AppHarness.toast());
        // smsCode reads the code the test server issued for that number, so no code is fixed in
        // the test.
        typeCode(codeView, AppHarness.server.smsCode("13700002222"));
        action.performClick();
        AppHarness.idle(1);
        assertEquals("恭喜，手机绑定成功！", ((TextView) AppHarness.view(login, "xy_tv_bindsucc_login")).getText().toString());
        AppHarness.screenshot(login, "target/theme-bind-success.png");
        assertFalse(login.isFinishing());
        // The success page stays up for a while. Four idle seconds give its delayed finish time to
        // run.
        AppHarness.idle(4);
        assertTrue(login.isFinishing());
        assertTrue(XYLoginCenter.instance().isLogined());
    }

    /**
     * Expects at least six characters and six boxes. A shorter code throws in substring.
     */
    private static void typeCode(XY_CodeView codeView, String code) {
        for (int i = 0; i < 6; i++) {
            ((EditText) codeView.getChildAt(i)).setText(code.substring(i, i + 1));
        }
    }
}
