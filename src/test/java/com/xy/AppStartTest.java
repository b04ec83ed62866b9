/*
 * Boots the app through AppHarness and follows it to the game page. The auto-login screen appears,
 * logs in by itself and finishes. MainActivity's WebView then loads the game URL carrying the
 * app's ids and the new user's token and id in its query. Last, full load progress is reported to
 * the page's chrome client and the splash and start images must be gone. Each screen and the game
 * URL are printed on the way.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.XYAutoLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The start: also README's start command, printing each screen reached and a screenshot of the first SDK screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void startLogsInTheSavedAccountAndLoadsTheGame() throws Exception {
        ActivityController<MainActivity> main = AppHarness.boot();
        // A new install is handed a one-key account by getRegAccount; it logs in by itself.
        Activity login = AppHarness.next(main.get());
        assertTrue(login instanceof XYAutoLoginActivity);
        AppHarness.screenshot(login, "target/start-screen.png");
        // Five seconds of looper time give the login request time to be answered and the screen
        // time to finish.
        AppHarness.idle(5);
        assertTrue(login.isFinishing());
        assertNotNull(XYSdk.userInfo);

        ViewGroup web = AppHarness.view(main.get(), "ll_web");
        WebView game = AppHarness.find(web, WebView.class);
        Uri url = Uri.parse(shadowOf(game).getLastLoadedUrl());
        System.out.println("game url: " + url);
        // Only the part before the first '?' is compared here; the query is then checked one
        // parameter at a time.
        assertEquals(AppHarness.server.baseUrl() + "/game/index.html", url.toString().substring(0, url.toString().indexOf('?')));
        assertEquals("1001", url.getQueryParameter("appid"));
        assertEquals("1", url.getQueryParameter("aid"));
        assertEquals("190", url.getQueryParameter("gameid"));
        assertEquals(XYSdk.userInfo.token, url.getQueryParameter("native_token"));
        assertEquals(XYSdk.userInfo.id, url.getQueryParameter("native_uid"));

        View splash = AppHarness.view(main.get(), "iv_bg");
        assertEquals(View.VISIBLE, splash.getVisibility());
        // Reporting progress 100 stands for the page having loaded; the splash was checked visible
        // just before and must be gone after.
        shadowOf(game).getWebChromeClient().onProgressChanged(game, 100);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.GONE, AppHarness.view(main.get(), "iv_start").getVisibility());
        System.out.println("screen: MainActivity (game page at 100%)");
    }
}
