/*
 * Sets the promo settings on the test server once, for triggers 1, 2 and 3, with a picture and a
 * page there, and pay_smz set to "0". The single test walks the popup through each trigger: after
 * login, where a click on the picture opens the page and reports a join event; when the float menu
 * opens; and after a paid order placed through the game page's bridge. It then opens customer
 * service from the account screen and checks that a new game activity gets its own popup.
 * shownPopup() finds the showing popup, popupView() finds its views by id name, and count() counts
 * server reports by prefix.
 */
package com.xy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.billing.PayService;
import com.xy.AppHarness;
import com.xy.AppTest;
import com.xy.MainActivity;
import com.xy.common.xysdk.AdDialog;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.ui.FloatBallHelper;
import com.xy.common.xysdk.ui.XYServiceActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Issue 9 job 9: the promo popup for the triggers the settings ask for (1 pay, 2 login, 3 float ball); customer service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoServiceJobTest extends AppTest {
    private static String promo;

    @BeforeClass
    public static void configureServer() throws Exception {
        promo = AppHarness.server.baseUrl() + "/page/promo.html";
        // The triggers go as a list of strings, one for each event that shows the popup.
        AppHarness.server.set("publicity_show", "1").set("trigger", Arrays.asList("1", "2", "3"))
                .set("adPic", AppHarness.server.baseUrl() + "/files/promo.png").set("adUrl", promo).set("pay_smz", "0");
    }

    @Test
    public void thePopupComesForLoginBallAndPaidOrderAndServiceShowsItsPage() throws Exception {
        ActivityController<MainActivity> main = GameUi.loggedInGame();
        Dialog popup = shownPopup(); // trigger 2: login
        // Clicking the popup's picture starts a VIEW intent for the promo page, read on the next
        // line.
        popupView(popup, "iv_prop").performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(promo, open.getDataString());
        AppHarness.idle(1); // the report goes out on its own thread
        // The trailing "&" ends the uid, so a longer uid that starts with the same digits is not
        // counted.
        assertEquals(1, count("/sdkv2/report/event type=0&uid=" + XYSdk.userInfo.id + "&event=PromoJoin&"));
        popupView(popup, "iv_close_prop").performClick();
        assertFalse(popup.isShowing());

        // Opening the float menu is trigger 3; the login popup was closed first, so shownPopup()
        // finds the new one.
        GameUi.tap(FloatBallHelper.getFloatItem()); // trigger 3: the float menu opens
        popup = shownPopup();
        // Takes the popup's own window view so the screenshot draws it over the game and the float
        // item.
        GameUi.screenshot(main.get(), popup.getWindow().getDecorView(), "target/promo-ball.png");
        popupView(popup, "iv_close_prop").performClick();

        WebView game = AppHarness.find((ViewGroup) AppHarness.view(main.get(), "ll_web"), WebView.class);
        PayService.setAnswerPaid(true);
        payOrder(main.get(), game);
        // Only checks that a popup shows; the second shownPopup() call below gets it again to
        // close it.
        shownPopup(); // trigger 1: a paid order
        assertEquals(1, count("/h5/api/paylog"));
        popupView(shownPopup(), "iv_close_prop").performClick();

        // The float menu is still open from the earlier tap, so its "账号" item can be clicked here.
        GameUi.clickText((ViewGroup) FloatBallHelper.getFloatItem().getView(), "账号");
        Activity account = AppHarness.next(main.get());
        AppHarness.view(account, "xyyou_iv_server_icon").performClick();
        Activity service = AppHarness.next(account);
        assertTrue(service instanceof XYServiceActivity);
        assertEquals("客服中心", ((TextView) AppHarness.view(service, "xyyou_tv_useragreementprivacytitle")).getText().toString());
        WebView page = AppHarness.find((ViewGroup) service.getWindow().getDecorView(), WebView.class);
        // The service screen's page comes from the test server.
        assertEquals(AppHarness.server.baseUrl() + "/page/service.html", shadowOf(page).getLastLoadedUrl());
        AppHarness.screenshot(service, "target/service.png");

        // A new game activity gets the popup on its own window.
        ActivityController<MainActivity> again = GameUi.loggedInGame();
        // The popup's context must be the new game activity, not the first one.
        assertSame(again.get(), ((AdDialog) shownPopup()).context);
    }

    /**
     * Returns the first showing popup among all dialogs shown so far, skipping those already
     * closed; fails the test when none shows.
     */
    private static Dialog shownPopup() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AdDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no promo popup");
    }

    /**
     * Finds the view by its resource name in the popup's package; a wrong name gives null.
     */
    private static View popupView(Dialog popup, String id) {
        View root = popup.getWindow().getDecorView();
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    /** The game page orders 60 元宝 for ¥6 and the user confirms the pay dialog. */
    private static void payOrder(MainActivity main, WebView game) throws Exception {
        // callJs takes the first public bridge method named allPay with thirteen parameters.
        GameUi.callJs(game, "allPay", "", "s1", "1", "60元宝", "6", "p60", "", "Game", "", "order-1", "role", "uid", "token");
        AppHarness.idle(1);
        // The order opens the pay screen; clicking "确认支付" confirms it and two idle rounds let the
        // result and the popup come.
        Activity pay = AppHarness.next(main);
        GameUi.clickText((ViewGroup) pay.getWindow().getDecorView(), "确认支付");
        AppHarness.idle(2);
    }

    /**
     * Counts server reports starting with the prefix; a prefix that ends in "&" matches whole
     * values only.
     */
    private static int count(String prefix) {
        int n = 0;
        for (String report : AppHarness.server.reports()) {
            n += report.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }
}
