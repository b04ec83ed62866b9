/*
 * Checks the start-up auto login: tests seed saved accounts through AccountDao, boot MainActivity,
 * step to the next started screen with AppHarness.next and idle so the login can finish. Success
 * shows as the game WebView loading a URL whose native_uid equals the uid the server returned. A
 * failure or a switch shows as that parameter being absent. phoneUser, save and gameUid are shared
 * with ChangeAccountTest.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.xy.common.xysdk.AccountRecord;
import com.xy.common.xysdk.ui.XYAutoLoginActivity;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.widget.AccountDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/** Job 7: with an account saved, the newest one logs in by itself; the switch button opens the switcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoLoginTest extends AppTest {

    /** A phone account made on the server by a code login, as on an earlier run. */
    static Map<String, String> phoneUser(String mobile) throws Exception {
        // Two calls make a phone account: the first names only the number, and the second adds the
        // SMS code the test server holds for it. The second call's map carries the uid and
        // autotoken the tests compare against.
        AppHarness.api("/sdkv2/account/mobileLogin?mobile=" + mobile);
        return AppHarness.api("/sdkv2/account/mobileLogin?mobile=" + mobile + "&code=" + AppHarness.server.smsCode(mobile));
    }

    static void save(String account, String password, long time, String type, String autoToken) {
        // The time orders saved accounts, newest first. In these tests the type is "0" for an
        // account with a password, "1" for a phone number with an auto token, and "" for a record
        // with no type that still logs in by password.
        AccountRecord record = new AccountRecord(account, password, time, "", "", type);
        record.setAutoToken(autoToken);
        new AccountDao(RuntimeEnvironment.getApplication()).saveAccount(record);
    }

    static String gameUid(MainActivity main) {
        WebView game = AppHarness.find((ViewGroup) AppHarness.view(main, "ll_web"), WebView.class);
        String url = game == null ? null : shadowOf(game).getLastLoadedUrl();
        // Null when there is no game WebView, no URL loaded yet, or a URL without native_uid; for
        // a loaded URL ending in ?native_uid=42 it returns "42".
        return url == null || !url.contains("native_uid") ? null : Uri.parse(url).getQueryParameter("native_uid");
    }

    @Test
    public void newestSavedPhoneAccountLogsInByItsAutoToken() throws Exception {
        Map<String, String> user = phoneUser("13900000001");
        long now = System.currentTimeMillis();
        save("xyolder1", "secret1", now - 60000, "0", null);
        // Saved 60 s after the password account, so this phone record is the newest and is the one
        // chosen.
        save("13900000001", "", now, "1", user.get("autotoken"));

        MainActivity main = AppHarness.boot().get();
        Activity auto = AppHarness.next(main);
        assertTrue(auto instanceof XYAutoLoginActivity);
        // The greeting masks the middle four digits: 13900000001 shows as 139****0001.
        assertEquals("亲爱的玩家 139****0001", ((TextView) AppHarness.view(auto, "xy_tv_account_autologin")).getText().toString());
        AppHarness.screenshot(auto, "target/auto-login.png");
        AppHarness.idle(4);
        assertTrue(auto.isFinishing());
        assertEquals(user.get("uid"), gameUid(main));
    }

    @Test
    public void savedAccountWithNoTypeLogsInByItsPassword() throws Exception {
        Map<String, String> user = AppHarness.api("/sdkv2/account/register?account=xynotype1&password=pass111");
        save("xynotype1", "pass111", System.currentTimeMillis(), "", null);

        MainActivity main = AppHarness.boot().get();
        Activity auto = AppHarness.next(main);
        assertEquals("亲爱的玩家 xynotype1", ((TextView) AppHarness.view(auto, "xy_tv_account_autologin")).getText().toString());
        AppHarness.idle(4);
        assertTrue(auto.isFinishing());
        assertEquals(user.get("uid"), gameUid(main));
    }

    @Test
    public void expiredAutoTokenOpensThePhoneLoginWithTheNumber() throws Exception {
        phoneUser("13900000002");
        // The saved token takes the place of the one phoneUser got, so the server refuses it as
        // expired.
        save("13900000002", "", System.currentTimeMillis(), "1", "0123456789abcdef");

        MainActivity main = AppHarness.boot().get();
        Activity auto = AppHarness.next(main);
        AppHarness.idle(2);
        assertEquals("登录已过期，请重新登录", AppHarness.toast());
        Activity login = AppHarness.next(auto);
        assertTrue(login instanceof XYLoginThemeActivity);
        // Code 1 opens the login screen for phone login, against 2 for the password case in
        // ChangeAccountTest; the number comes in the extra spelt showAccout.
        assertEquals(1, login.getIntent().getIntExtra("code", 0));
        assertEquals("13900000002", login.getIntent().getStringExtra("showAccout"));
        assertTrue(auto.isFinishing());
        assertEquals(null, gameUid(main));
    }

    @Test
    public void switchButtonOpensTheSwitcherInsteadOfLoggingIn() throws Exception {
        MainActivity main = AppHarness.boot().get();
        Activity auto = AppHarness.next(main);
        AppHarness.idle(1);
        AppHarness.view(auto, "xy_btn_switch_autologin").performClick();
        Activity switcher = AppHarness.next(auto);
        assertTrue(switcher instanceof XYChangeAccountActivity);
        AppHarness.idle(3);
        assertFalse(switcher.isFinishing());
        assertEquals(null, gameUid(main));
    }

    @Test
    public void switchWhileTheLoginIsUnderwayLogsNothingIn() throws Exception {
        MainActivity main = AppHarness.boot().get();
        Activity auto;
        synchronized (AppHarness.server) { // the stand-in answers the login only after the tap
            auto = AppHarness.next(main);
            AppHarness.view(auto, "xy_btn_switch_autologin").performClick();
        }
        // Once the lock is released the server answers the pending login. After the idle the
        // switcher is still open and the game has no uid, so that late answer is dropped.
        Activity switcher = AppHarness.next(auto);
        AppHarness.idle(4);
        assertFalse(switcher.isFinishing());
        assertEquals(null, gameUid(main));
    }
}
