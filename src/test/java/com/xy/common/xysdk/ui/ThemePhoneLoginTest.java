/*
 * Tests login with a phone number and SMS code on the first tab of the theme login screen. A
 * ten-digit number is turned away by a toast and the button keeps its send label. An eleven-digit
 * number sends a code and turns the button to done. The code the server recorded is then typed
 * into the boxes one digit at a time. Login finishes the screen and saves the account with type 1
 * and a non-empty auto-login token.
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
import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.widget.AccountDao;
import com.xy.common.xysdk.widget.XY_CodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job: phone-code login, the login screen's first tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemePhoneLoginTest extends AppTest {

    @Test
    public void phoneAndSmsCodeLogIn() throws Exception {
        MainActivity main = AppHarness.boot().get();
        AppHarness.next(main);
        AppHarness.idle(5);
        Activity login = AppHarness.loginAgain(main);
        assertTrue(login instanceof XYLoginThemeActivity);

        EditText phone = AppHarness.view(login, "xy_et_phone_login");
        TextView action = AppHarness.view(login, "xy_btn_action_login");
        assertEquals("发送验证码", action.getText().toString());
        // Ten digits, one short of the eleven accepted below, so the format check fails.
        phone.setText("1390000111");
        action.performClick();
        AppHarness.idle(1);
        assertEquals("手机号格式错误", AppHarness.toast());
        assertEquals("发送验证码", action.getText().toString());

        phone.setText("13900001111");
        action.performClick();
        AppHarness.idle(2);
        assertEquals("完成", action.getText().toString());
        String code = AppHarness.server.smsCode("13900001111");
        XY_CodeView codeView = AppHarness.view(login, "xy_cv_code_login");
        // A positive width on the sixth box shows that the code view was laid out before its boxes
        // are filled.
        assertTrue(codeView.getChildAt(5).getWidth() > 0);
        // Each box takes one character of the code: box 0 takes the first digit, box 5 the sixth.
        for (int i = 0; i < 6; i++) {
            ((EditText) codeView.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        AppHarness.screenshot(login, "target/theme-phone-code.png");
        action.performClick();
        AppHarness.idle(3);
        assertTrue(login.isFinishing());
        assertEquals("13900001111", XYSdk.userInfo.account);
        AccountRecord saved = new AccountDao(main).loadAccounts().get(0);
        assertEquals("13900001111", saved.getAccount());
        assertEquals("1", saved.getType());
        assertFalse(saved.getAutoToken().isEmpty());
    }
}
