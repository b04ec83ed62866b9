/*
 * Checks that the app's reports reach the test server and that the ad platforms named in the
 * server's settings start. The server is given an id and a name for each platform before any test,
 * except Baidu's second account, which gets an id only. The single test boots the app, checks the
 * online-time event, the register log after the one-key login and the heartbeat after five
 * minutes, then logs out, registers a new account on the login screen and checks its register log.
 * Last it reads the log tags the platforms write to. count() counts server reports by prefix;
 * logged() searches logs by tag and message prefix.
 */
package com.xy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.xy.AppHarness;
import com.xy.AppTest;
import com.xy.MainActivity;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.XYLoginCenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Issue 9 job 8: event, online-time, heartbeat and login/register reports; the ad platforms sdkConfig names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsJobTest extends AppTest {

    @BeforeClass
    public static void configureServer() throws Exception {
        // every platform with its id and name; Baidu's second account (soso) has no name
        AppHarness.server.set("tappid", "t-1").set("tappname", "tapp").set("kappid", "k-1").set("kappname", "kapp")
                .set("ucappid", "uc-1").set("ucappname", "ucapp").set("gdtappid", "g-1").set("gdtappname", "gsec")
                .set("baiduappid", "12345").set("baiduappname", "bkey").set("baidusosoappid", "67890");
    }

    @Test
    public void reportsReachTheServerAndTheNamedAdPlatformsStart() throws Exception {
        ActivityController<MainActivity> main = AppHarness.boot();
        // Sent before login, so its uid is still empty.
        assertTrue(count("/sdkv2/report/event type=2&uid=&event=0&") > 0); // online time, each minute, in the foreground
        AppHarness.next(main.get());
        AppHarness.idle(5);
        String uid = XYSdk.userInfo.id;
        // The whole query up to the version must match, so a change in any device or game field
        // fails this count.
        assertEquals(1, count("/h5/api/reglog uid=" + uid + "&username=" + XYSdk.userInfo.account + "&imei=&aid=1&appid=1001&gid=190&version=1.0&"));
        assertEquals(0, count("/sdkv2/account/heartbeat")); // the one at the start found no login
        // Moving the main looper clock five minutes fires the scheduled heartbeat; idle(2) then
        // lets its request finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        AppHarness.idle(2);
        assertEquals(1, count("/sdkv2/account/heartbeat uid=" + uid + "&token=" + XYSdk.userInfo.token + "&gameid=190&"));

        // log out, then register a new account on the login screen
        XYLoginCenter.instance().logout(main.get());
        AppHarness.idle(2);
        // Logging out opens the account screen, whose "change account" link opens the login
        // screen.
        Activity accounts = AppHarness.next(main.get());
        AppHarness.view(accounts, "xy_tv_other_changeAccount").performClick();
        Activity login = AppHarness.next(accounts);
        // The login screen reports an Open event, with no uid since no one is logged in.
        assertEquals(1, count("/sdkv2/report/event type=0&uid=&event=Open&value=1&"));
        // Switches the login screen to register, then the account name is filled in and the action
        // button sends it.
        AppHarness.view(login, "xy_btn_register_login").performClick();
        AppHarness.idle(2);
        ((EditText) AppHarness.view(login, "xy_et_account_login")).setText("player_one");
        AppHarness.view(login, "xy_btn_action_login").performClick();
        AppHarness.idle(3);
        // Matched by the new uid, which the registration has just set.
        assertEquals(1, count("/h5/api/reglog uid=" + XYSdk.userInfo.id + "&username=player_one&"));
        AppHarness.screenshot(login, "target/reports-register.png");

        // The trailing space ends the id, so an id such as "t-10" would not match.
        assertTrue(logged("AppLog", "init aid=t-1 "));
        assertTrue(logged("KwaiMonitor", "init appId=k-1 "));
        assertTrue(logged("Gism", "init appId=uc-1 "));
        assertTrue(logged("Gism", "launchApp"));
        assertTrue(logged("GdtSdk", "init id=g-1"));
        assertTrue(logged("BaiduSdk", "init appId=12345"));
        assertTrue(logged("BaiduSdk", "start"));
        // Baidu's second account has an id but no name, and must not be started.
        assertFalse(logged("BaiduSdk", "init appId=67890"));
    }

    /**
     * Counts server reports that start with the prefix.
     */
    private static int count(String prefix) {
        int n = 0;
        for (String report : AppHarness.server.reports()) {
            n += report.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /** The ad platforms' stand-ins log each call they get. */
    private static boolean logged(String tag, String prefix) {
        // Matches on the start of each message under the tag and stops at the first hit.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
