/*
 * Opens the gift screen from a logged-in game through the float menu and checks its list,
 * receiving a gift and keeping its code. open() clicks the menu's "礼包" item and waits for the gift
 * activity; list(), text() and tapRow() then reach rows of its list view, resolving view ids by
 * name at run time. The single test runs in order: the list's order, the phone-bound gift refused,
 * a gift received with a code that is copied, a second receipt refused, and the same code still
 * shown after the screen is closed and opened again.
 */
package com.xy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xy.AppHarness;
import com.xy.AppTest;
import com.xy.MainActivity;
import com.xy.common.xysdk.ui.FloatBallHelper;
import com.xy.common.xysdk.ui.XYGiftActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Issue 9 job 6: gift codes, opened from the float menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftJobTest extends AppTest {

    @Test
    public void aReceivedGiftShowsItsCodeOnceAndStaysInTheReceivedList() throws Exception {
        ActivityController<MainActivity> main = GameUi.loggedInGame();
        // The tap opens the float menu, which open() needs because it clicks a text inside the
        // float item's view.
        GameUi.tap(FloatBallHelper.getFloatItem());
        Activity gifts = open(main.get());
        // phone-bound gifts first, the others in reverse order
        assertEquals("绑定手机礼包", text(gifts, 0, "xy_tv_giftbag_name"));
        assertEquals("每日礼包", text(gifts, 1, "xy_tv_giftbag_name"));
        assertEquals("新手礼包", text(gifts, 2, "xy_tv_giftbag_name"));
        assertEquals("金币x1000，体力x50", text(gifts, 2, "tv_giftbag"));
        AppHarness.screenshot(gifts, "target/gift-list.png");


        // Row 0 is the phone-bound gift, refused with a toast because the one-key account has no
        // phone.
        tapRow(gifts, 0); // the account has no phone
        assertEquals("绑定手机后才能领取本礼包哦~", AppHarness.toast());

        tapRow(gifts, 2);
        assertEquals("领取成功", AppHarness.toast());
        // After a receipt the screen shows the received tab, so its only row, row 0, is the gift
        // just received.
        assertEquals(1, list(gifts).getCount()); // the received tab
        String code = text(gifts, 0, "tv_giftbag");
        assertTrue(code, code.matches("XY[0-9A-Z]+"));
        assertEquals("复制", text(gifts, 0, "xy_bt_giftbag_state"));
        AppHarness.screenshot(gifts, "target/gift-received.png");
        // On the received tab the state button reads "复制", and tapping it puts the code on the
        // clipboard, checked on the next lines.
        tapRow(gifts, 0);
        assertEquals("礼包码已复制", AppHarness.toast());
        ClipboardManager clipboard = (ClipboardManager) gifts.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The left tab returns to the full list, where row 2 is the same gift again.
        AppHarness.view(gifts, "xy_lefttitle_head").performClick();
        AppHarness.idle(2);
        tapRow(gifts, 2);
        assertEquals("已领取过该礼包", AppHarness.toast());

        // Closing finishes the activity, so open() below gets a new one; the right tab then shows
        // the received list and the code must be unchanged.
        AppHarness.view(gifts, "xy_iv_close").performClick();
        assertTrue(gifts.isFinishing());
        gifts = open(main.get());
        AppHarness.view(gifts, "xy_righttitle_head").performClick();
        AppHarness.idle(2);
        assertEquals(1, list(gifts).getCount());
        assertEquals(code, text(gifts, 0, "tv_giftbag"));
    }

    /**
     * Expects the float menu to be open; idle(2) lets the list fill before any row is read.
     */
    private static Activity open(MainActivity game) throws Exception {
        GameUi.clickText((android.view.ViewGroup) FloatBallHelper.getFloatItem().getView(), "礼包");
        Activity gifts = AppHarness.next(game);
        assertTrue(gifts instanceof XYGiftActivity);
        AppHarness.idle(2);
        return gifts;
    }

    private static ListView list(Activity gifts) {
        return AppHarness.view(gifts, "xy_lv_list");
    }

    /**
     * getChildAt counts only the rows laid out, so row is a position on screen; an id name missing
     * from the layout makes the lookup and the cast fail with an exception.
     */
    private static String text(Activity gifts, int row, String id) {
        View item = list(gifts).getChildAt(row);
        return ((TextView) item.findViewById(gifts.getResources().getIdentifier(id, "id", gifts.getPackageName()))).getText().toString();
    }

    /**
     * Clicks the row's state button, then waits two idle rounds so the answer and its toast arrive
     * before the caller asserts.
     */
    private static void tapRow(Activity gifts, int row) throws InterruptedException {
        View item = list(gifts).getChildAt(row);
        item.findViewById(gifts.getResources().getIdentifier("xy_bt_giftbag_state", "id", gifts.getPackageName())).performClick();
        AppHarness.idle(2);
    }
}
