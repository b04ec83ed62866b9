/*
 * Checks logins whose server reply asks for a second verification, reached through the auto login
 * of a saved account. account() registers the user, tells the fake server which verification its
 * logins need ("1" leads to the captcha dialog, "4" to the token-app code screen) and saves the
 * account locally. The next boot then auto-logs it in. Each test asserts that the game gets no uid
 * until the verification passes, and none at all when the token screen is left.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dingxiang.mobile.captcha.DXCaptchaView;
import com.xy.common.xysdk.CaptchaDialog;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYDynamicPaswActivity;
import com.xy.common.xysdk.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * Job 10: a login whose reply asks for a second verification completes only after the captcha or
 * the token app's code; cancelling the token-app screen returns to the account choice.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondVerificationTest extends AppTest {

    /** A saved account whose logins ask for the given verification; the auto login starts it. */
    private static Map<String, String> account(String name, String status) throws Exception {
        // Registers on the server, sets the verification status for that name, then saves the
        // account locally for auto login. The "0" is the same type a password account is saved
        // with.
        Map<String, String> user = AppHarness.api("/sdkv2/account/register?account=" + name + "&password=pass123");
        AppHarness.server.verification(name, status);
        AutoLoginTest.save(name, "pass123", System.currentTimeMillis(), "0", null);
        return user;
    }

    private static void typeCode(Activity screen, String code) {
        ViewGroup cells = AppHarness.view(screen, "xyyou_verification_codeview");
        // Puts one character in each cell of the code view, and clears any cell past the end of
        // the code.
        for (int i = 0; i < cells.getChildCount(); i++) {
            ((EditText) cells.getChildAt(i)).setText(i < code.length() ? code.substring(i, i + 1) : "");
        }
    }

    @Test
    public void captchaPassesOnItsTapAndTheLoginCompletes() throws Exception {
        Map<String, String> user = account("xycaptcha1", "1");
        MainActivity main = AppHarness.boot().get();
        Activity auto = AppHarness.next(main);
        AppHarness.idle(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CaptchaDialog && dialog.isShowing());
        // No uid has reached the game while the captcha is showing.
        assertNull(AutoLoginTest.gameUid(main));

        // The captcha view is found by class inside the dialog's decor view. Clicking it dismisses
        // the dialog at once, and the login completes after idling.
        AppHarness.find((ViewGroup) dialog.getWindow().getDecorView(), DXCaptchaView.class).performClick();
        assertFalse(dialog.isShowing());
        AppHarness.idle(4);
        assertTrue(auto.isFinishing());
        assertEquals(user.get("uid"), AutoLoginTest.gameUid(main));
    }

    @Test
    public void tokenAppCodeIsCheckedBeforeTheLoginCompletes() throws Exception {
        Map<String, String> user = account("xytoken01", "4");
        MainActivity main = AppHarness.boot().get();
        Activity auto = AppHarness.next(main);
        AppHarness.idle(1);
        Activity token = AppHarness.next(auto);
        assertTrue(token instanceof XYDynamicPaswActivity);
        assertEquals("当前帐号：xytoken01", ((TextView) AppHarness.view(token, "tv_account")).getText().toString());
        AppHarness.screenshot(token, "target/token-app-code.png");
        // Grants the read permissions, then delivers their result by hand with request code 1 and
        // both granted (0 is PERMISSION_GRANTED). The screen then shows a progress dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StringUtils.permissionsREAD);
        token.onRequestPermissionsResult(1, StringUtils.permissionsREAD, new int[]{0, 0});
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // The account name doubles as the key for the fake server's code. The wrong code is picked
        // so that it always differs from the real one.
        String code = AppHarness.server.smsCode("xytoken01");
        typeCode(token, code.equals("123456") ? "654321" : "123456");
        AppHarness.view(token, "bt_ok").performClick();
        AppHarness.idle(1);
        // A wrong code gets the server's error toast and leaves the token screen open.
        assertEquals("动态密码错误", AppHarness.toast());
        assertFalse(token.isFinishing());

        typeCode(token, code);
        AppHarness.view(token, "bt_ok").performClick();
        AppHarness.idle(4);
        assertTrue(token.isFinishing());
        assertEquals(user.get("uid"), AutoLoginTest.gameUid(main));
    }

    @Test
    public void leavingTheTokenAppScreenReturnsToTheAccountChoice() throws Exception {
        account("xytoken02", "4");
        MainActivity main = AppHarness.boot().get();
        Activity auto = AppHarness.next(main);
        AppHarness.idle(1);
        Activity token = AppHarness.next(auto);
        // Backing out of the token screen finishes it and the auto-login screen, and opens the
        // account choice instead. The game never gets a uid.
        AppHarness.view(token, "iv_query_back").performClick();
        assertTrue(token.isFinishing());
        assertTrue(AppHarness.next(auto) instanceof XYChangeAccountActivity);
        assertTrue(auto.isFinishing());
        AppHarness.idle(3);
        assertNull(AutoLoginTest.gameUid(main));
    }
}
