package com.xy.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.AppHarness;
import com.xy.MainActivity;
import com.xy.common.xysdk.ui.FloatMenu;
import com.xy.common.xysdk.ui.XYAutoLoginActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;

import org.robolectric.shadows.ShadowDialog;

/** What the account tests do on the screens: the user's taps and typing, and what they read. */
final class Screens {

    private Screens() {
    }

    /**
     * Boots the app as a new process would: the login centre's state of an earlier test in this
     * JVM (a logout leaves its start marked done) is cleared first.
     */
    static MainActivity boot() throws Exception {
        XYLoginCenter.instance().initialized = false;
        return AppHarness.boot().get();
    }

    /** Boots the app and lets the one-key account log in; returns the game screen. */
    static MainActivity loggedIn() throws Exception {
        MainActivity main = boot();
        Activity login = AppHarness.next(main);
        assertTrue(login instanceof XYAutoLoginActivity);
        // Allows up to 15 idle rounds for the one-key login. If it has not finished by then, the
        // assert below fails the test.
        for (int i = 0; i < 15 && !login.isFinishing(); i++) {
            AppHarness.idle(1);
        }
        assertTrue(login.isFinishing());
        // One more round after the login screen closes, before callers use the game screen.
        AppHarness.idle(1);
        return main;
    }

    /** The float ball menu's "账号" item: account management. */
    static Activity accountManagement(MainActivity main) throws Exception {
        // The menu is bound to this game screen before its layout is built. Child 1 of the left
        // menu must stay the account item for every caller of this method.
        FloatMenu.getInstance().setup(main);
        ((ViewGroup) FloatMenu.getInstance().layoutLeftMenu()).getChildAt(1).performClick();
        Activity screen = AppHarness.next(main);
        // The page is given two rounds to load its status before tests read it.
        AppHarness.idle(2);
        return screen;
    }

    static void tap(Activity activity, String id) throws InterruptedException {
        View view = AppHarness.view(activity, id);
        view.performClick();
        // Every tap idles two rounds, so click handlers and server answers settle before the next
        // step.
        AppHarness.idle(2);
    }

    static void type(Activity activity, String id, String text) {
        ((EditText) AppHarness.view(activity, id)).setText(text);
    }

    /** Types the digits into the six boxes of an XY_CodeView. */
    static void code(Activity activity, String id, String digits) {
        ViewGroup boxes = AppHarness.view(activity, id);
        // Boxes past the end of the digits are cleared, so a short string leaves no earlier digit
        // behind.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(i < digits.length() ? digits.substring(i, i + 1) : "");
        }
    }

    static String text(Activity activity, String id) {
        return ((TextView) AppHarness.view(activity, id)).getText().toString();
    }

    static boolean shown(Activity activity, String id) {
        return AppHarness.view(activity, id).isShown();
    }


    /** Taps the view of the dialog shown last. */
    static void tapInDialog(String id) throws InterruptedException {
        // Only the dialog shown last is searched. A dialog lying under it is never reached.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.getWindow().getDecorView();
        // The id is looked up by name at run time. A name missing from the resources gives id 0
        // and no view, and the click then throws.
        view.findViewById(view.getResources().getIdentifier(id, "id", view.getContext().getPackageName())).performClick();
        AppHarness.idle(2);
    }

    static String dialogText(String id) {
        View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return ((TextView) view.findViewById(view.getResources().getIdentifier(id, "id", view.getContext().getPackageName()))).getText().toString();
    }

    /** The screen the given one started, once it has started one (network answers may come first). */
    static Activity next(Activity from) throws Exception {
        // Peeking does not consume the started intent, so AppHarness.next can still take it. The
        // wait is capped at 15 rounds.
        for (int i = 0; i < 15 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            AppHarness.idle(1);
        }
        Activity next = AppHarness.next(from);
        AppHarness.idle(2);
        return next;
    }

    /** Taps the link in a text, as the user taps the underlined words. */
    static void tapLink(Activity activity, String id) throws InterruptedException {
        TextView view = AppHarness.view(activity, id);
        Spanned text = (Spanned) view.getText();
        // Only the first clickable span is tapped. A text with no span throws here.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        AppHarness.idle(1);
    }

    /** Switch account on account management: logged out, the saved-account screen follows. */
    static Activity switchAccount(MainActivity main, Activity manager) throws Exception {
        tap(manager, "xyyou_lly_switch_account");
        // Cancel is the dialog button that goes ahead with the switch.
        tapInDialog("xyyou_tv_cancel_dialog");
        AppHarness.idle(3);
        return next(main);
    }
}
