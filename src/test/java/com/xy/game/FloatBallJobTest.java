/*
 * Drives the float ball shown after login, and a fixed float window, through the ys floating
 * library. The first test follows one ball: it drags it, docks it right, watches it half-hide, and
 * carries it through pause and resume. It then opens the menu, whose window replaces the ball as
 * the helper's current item, so items are fetched again after each change. From the menu it checks
 * the SDK screens, then the user-centre page's JavaScript bridge, up to a logout from the page
 * after which the ball stays gone. The second test keeps a fixed window with no click listener
 * attached past its click timer.
 */
package com.xy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.xy.AppHarness;
import com.xy.AppTest;
import com.xy.MainActivity;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.FloatBallHelper;
import com.xy.common.xysdk.ui.XYAccountManagementActivity;
import com.xy.common.xysdk.ui.XYGiftActivity;
import com.ys.floatingitem.FloatConfig;
import com.ys.floatingitem.FloatItem;
import com.ys.floatingitem.FloatManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Issue 9 job 5: the float ball after login (settings.ball_show "1"), its menu and the user centre page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatBallJobTest extends AppTest {

    @Test
    public void theBallDocksHidesSurvivesResumeAndItsMenuOpensTheSdkScreensUntilLogout() throws Exception {
        // The controller, not the activity, is kept so the test can pause and resume the game
        // screen later.
        ActivityController<MainActivity> main = GameUi.loggedInGame();
        FloatItem ball = FloatBallHelper.getFloatItem();
        assertTrue(ball.getView().isAttachedToWindow());
        assertEquals(0, ball.getPositionX());
        assertEquals(141, ball.getPositionY()); // 0.3 of the 470 px screen

        // While the finger is still down the ball follows it to x 200. Docking waits for the
        // release that follows.
        GameUi.drag(ball, 25, 225);
        assertEquals(200, ball.getPositionX());
        GameUi.touch(ball, MotionEvent.ACTION_UP, 225);
        AppHarness.idle(1);
        assertEquals(270, ball.getPositionX()); // docked right: 320 - 50
        AppHarness.idle(3);
        // After a few more seconds the ball slides half of its 50 px width off the edge, 270 + 25
        // = 295, and turns half transparent.
        assertEquals(295, ball.getPositionX()); // half-hidden
        assertEquals(0.5f, ((WindowManager.LayoutParams) ball.getView().getLayoutParams()).alpha, 0.01f);

        // The ball is fetched again after resume. It comes back fully shown at its docked 270, not
        // the half-hidden 295, and keeps its y of 141.
        main.pause().resume();
        AppHarness.idle(1);
        ball = FloatBallHelper.getFloatItem();
        assertEquals(270, ball.getPositionX());
        assertEquals(141, ball.getPositionY());

        GameUi.tap(ball);
        FloatItem menu = FloatBallHelper.getFloatItem();
        assertNotSame(ball, menu);
        // 320 - 275 = 45: the screen width less the menu width.
        assertEquals(45, menu.getPositionX()); // the 275 px menu, right-docked
        GameUi.screenshot(main.get(), null, "target/float-menu.png");
        GameUi.drag(menu, 260, 100);
        assertEquals(45, menu.getPositionX()); // the open menu is not dragged
        // Five idle seconds are longer than the wait that half-hid the ball above, yet the open
        // menu keeps its place.
        main.pause().resume();
        AppHarness.idle(5);
        menu = FloatBallHelper.getFloatItem();
        assertEquals(45, menu.getPositionX()); // still open in place, not half-hidden

        // The account and gift items are checked by the component their intent names. The
        // user-centre item is clicked for real and its page inspected.
        assertEquals(XYAccountManagementActivity.class.getName(), GameUi.menuItem(main.get(), "账号").getComponent().getClassName());
        assertEquals(XYGiftActivity.class.getName(), GameUi.menuItem(main.get(), "礼包").getComponent().getClassName());
        GameUi.clickText((ViewGroup) FloatBallHelper.getFloatItem().getView(), "用户中心");
        Activity centre = AppHarness.next(main.get());
        WebView page = AppHarness.find((ViewGroup) centre.getWindow().getDecorView(), WebView.class);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals(XYSdk.userInfo.id, url.getQueryParameter("userId"));
        assertEquals(XYSdk.userInfo.token, url.getQueryParameter("token"));
        // getUserInfo, called through the page's bridge, returns a JSON string. It must carry the
        // same id and token as the page's URL.
        JSONObject user = new JSONObject((String) GameUi.callJs(page, "getUserInfo"));
        assertEquals(XYSdk.userInfo.id, user.getString("uid"));
        assertEquals(XYSdk.userInfo.token, user.getString("token"));
        assertEquals("190", user.getString("gid"));
        // Other sites and addresses stay away from the bridge: the browser gets web links only.
        GameUi.callJs(page, "openNewWindow", "file:///data/data/com.xy.h5game/shared_prefs/xy.xml");
        assertNull(shadowOf(centre).getNextStartedActivity());
        // Returning true means the WebView does not load the other site itself. The started intent
        // carries the link as its data instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/"));
        assertEquals("https://other.example/", shadowOf(centre).getNextStartedActivity().getDataString());

        // The page closes and then clears its cookies, as on leaving the user centre.
        GameUi.callJs(page, "close");
        GameUi.callJs(page, "clearCookie");
        // The idle lets the work queued by both bridge calls run before isFinishing is read.
        AppHarness.idle(1);
        assertTrue(centre.isFinishing());
        // Resuming the game, as coming back from the page would, and the ball is attached again.
        main.pause().resume();
        AppHarness.idle(1);
        assertTrue(FloatBallHelper.getFloatItem().getView().isAttachedToWindow()); // back in the game

        // The page ends the login: the ball goes and does not come back without one.
        GameUi.clickText((ViewGroup) FloatBallHelper.getFloatItem().getView(), "用户中心");
        centre = AppHarness.next(main.get());
        GameUi.callJs(AppHarness.find((ViewGroup) centre.getWindow().getDecorView(), WebView.class), "showLoginPage");
        AppHarness.idle(1);
        assertTrue(centre.isFinishing());
        assertNull(FloatBallHelper.getFloatItem());
        main.pause().resume();
        AppHarness.idle(1);
        assertNull(FloatBallHelper.getFloatItem());
    }

    @Test
    public void aFixedWindowWithoutClickListenerOutlivesItsClickTimer() throws Exception {
        MainActivity game = AppHarness.boot().get();
        // FloatConfig.fixedMode is static. It is set only while this window is built, and turned
        // off before the assertion so other tests see the default.
        FloatConfig.fixedMode = true;
        // A 50 px square view with no click listener and dock mode 3, built and shown on the game
        // activity.
        FloatManager.with(game).setView(new FrameLayout(game)).setWidth(50).setHeight(50).setDockMode(3).build();
        FloatManager.getFloatItem().show();
        AppHarness.idle(6); // past the 5 s click timer
        FloatConfig.fixedMode = false;
        // The window is still attached after its timer ran out with no listener to call.
        assertTrue(FloatManager.getFloatItem().getView().isAttachedToWindow());
    }
}
