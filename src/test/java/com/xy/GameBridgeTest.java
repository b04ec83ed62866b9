/*
 * Drives the game page's JS bridge, taken from the WebView by the name "JS", through a role
 * report, two payments, a logout and a close in one test. Each payment goes through pay(), which
 * wraps the SDK's pay callback so the outcome lands in payResults. pay() then closes the real-name
 * notice and taps the confirm text. Whether billing answers paid is switched through PayService
 * around the second payment.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.billing.PayService;
import com.xy.common.xysdk.ui.XYAntiAddictionActivity;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYPayCallback;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.ui.XYPayDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Job: the game page's JS bridge, called as the page would once the game is loaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameBridgeTest extends AppTest {
    /**
     * Filled by the wrapping callback in pay() with "complete " or "error " followed by the string
     * each call received.
     */
    private final List<String> payResults = new ArrayList<>();

    @Test
    public void bridgeReportsRolePaysLogsOutAndCloses() throws Exception {
        ActivityController<MainActivity> main = AppHarness.boot();
        AppHarness.next(main.get());
        AppHarness.idle(5);
        WebView game = AppHarness.find((ViewGroup) AppHarness.view(main.get(), "ll_web"), WebView.class);
        LoginSdkHandler.JsBridge bridge = (LoginSdkHandler.JsBridge) shadowOf(game).getJavascriptInterface("JS");

        bridge.createRole("勇者01");
        AppHarness.idle(2);
        // The role name must reach the server's reports; the assertion message shows those reports
        // when it does not.
        assertTrue(AppHarness.server.reports().toString(), AppHarness.server.reports().toString().contains("roleName=勇者01"));

        // The billing stand-in answers unpaid: the page's callback gets an error.
        bridge.allPay("x", "一区", "1", "钻石礼包", "6.00", "p1", "60钻石", "游戏", "o", "m-1", "勇者01", "u", "t");
        pay(main.get(), "钻石礼包", "¥6.00");
        assertEquals("[error 未支付]", payResults.toString());

        payResults.clear();
        PayService.setAnswerPaid(true);
        // This call carries two more arguments than the first; the order id among them is what
        // onPayComplete receives.
        bridge.allPay("x", "一区", "1", "月卡", "30.00", "p2", "", "游戏", "o", "m-2", "勇者01", "u", "t", "order-2", "sign");
        pay(main.get(), "月卡", "¥30.00");
        // Reset so later payments are answered unpaid again.
        PayService.setAnswerPaid(false);
        assertEquals("[complete order-2]", payResults.toString());

        bridge.nativeLogin("");
        AppHarness.idle(2);
        // nativeLogin with an empty string logs out: the background shows again, the page is
        // blanked and the switcher opens.
        assertEquals(View.VISIBLE, AppHarness.view(main.get(), "iv_bg").getVisibility());
        assertEquals("about:blank", shadowOf(game).getLastLoadedUrl());
        assertTrue(AppHarness.next(main.get()) instanceof XYChangeAccountActivity);

        bridge.close();
        assertTrue(main.get().isFinishing());
    }

    /** The pay dialog shows product and price; past the real-name notice, "确认支付" pays. */
    private void pay(Activity main, String product, String price) throws Exception {
        Activity dialog = AppHarness.next(main);
        assertTrue(dialog instanceof XYPayDialogActivity);
        // Once the dialog is open, the wrapper goes in by reflection on the payCallback field of
        // the XYPayCenter instance. It passes each result on to the callback it replaces.
        Field field = XYPayCenter.class.getDeclaredField("payCallback");
        field.setAccessible(true);
        final XYPayCallback callback = (XYPayCallback) field.get(XYPayCenter.instance());
        field.set(XYPayCenter.instance(), new XYPayCallback() {
            @Override
            public void onPayComplete(String s) {
                payResults.add("complete " + s);
                callback.onPayComplete(s);
            }

            @Override
            public void onPayError(String s) {
                payResults.add("error " + s);
                callback.onPayError(s);
            }
        });
        AppHarness.idle(2);
        Activity notice = AppHarness.next(dialog);
        assertTrue(notice instanceof XYAntiAddictionActivity);
        // The notice's close button brings back the pay dialog, whose first content child must
        // then be visible.
        AppHarness.view(notice, "xyyou_iv_close").performClick();
        View frame = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.VISIBLE, frame.getVisibility());
        String texts = texts((ViewGroup) frame);
        assertTrue(texts, texts.contains(product) && texts.contains(price));
        if (product.equals("钻石礼包")) {
            AppHarness.idle(1);
            AppHarness.screenshot(dialog, "target/pay-dialog.png");
        }
        // Clicks each text view in the frame whose text is exactly 确认支付, after which the dialog
        // must be finishing.
        clickText((ViewGroup) frame, "确认支付");
        AppHarness.idle(1);
        assertTrue(dialog.isFinishing());
    }

    private static String texts(ViewGroup group) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Depth-first, each TextView adds its text followed by "|", and other leaf views add
            // nothing.
            sb.append(child instanceof TextView ? ((TextView) child).getText() + "|" : child instanceof ViewGroup ? texts((ViewGroup) child) : "");
        }
        return sb.toString();
    }

    private static void clickText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A match is clicked and the search goes on, so every matching TextView gets a click.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                child.performClick();
            } else if (child instanceof ViewGroup) {
                clickText((ViewGroup) child, text);
            }
        }
    }
}
