/*
 * Drives the app start under Robolectric with the test server set to show the agreement dialog and
 * the notice. One test opens the agreement and privacy pages from the dialog's link and title
 * button and closes them. It then presses the control with the cancel id, which dismisses the
 * dialog and leads to the notice page and then the auto-login screen. The other test presses the
 * control with the ok id and checks that no screen starts and that tapping the background shows a
 * new dialog. Views are found by their id names through AppHarness.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.xy.common.xysdk.ui.XYAnnouncementActivity;
import com.xy.common.xysdk.ui.XYAutoLoginActivity;
import com.xy.common.xysdk.ui.XYUserAgreementPrivacyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 11: with agreementSet "2" the agreement comes before login, and with notice_show "1" the notice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AgreementNoticeTest extends AppTest {

    /**
     * Runs once before both tests, so each boot sees agreementSet "2" and notice_show "1" on the
     * server.
     */
    @BeforeClass
    public static void configureServer() throws Exception {
        AppHarness.server.set("agreementSet", "2");
        AppHarness.server.set("notice_show", "1");
    }

    /**
     * Dialog views live in the dialog's own window, not the activity's, so they are looked up from
     * the dialog's decor view.
     */
    private static TextView text(AlertDialog dialog, String id) {
        return AppHarness.view(dialog.getWindow().getDecorView(), id);
    }

    /**
     * The last URL the WebView with that id was asked to load tells which page the screen shows.
     */
    private static String page(Activity screen, String id) {
        return shadowOf((WebView) AppHarness.view(screen, id)).getLastLoadedUrl();
    }

    @Test
    public void agreementAndItsPagesThenTheNoticeThenLogin() throws Exception {
        MainActivity main = AppHarness.boot().get();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(agreement.isShowing());
        // No screen has started while the dialog is up, so login waits for the agreement.
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The first clickable span in the dialog text is taken as the link to the agreement pages;
        // clicking it starts the next screen.
        TextView content = text(agreement, "xyyou_tv_content_dialog");
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        Activity pages = AppHarness.next(main);
        assertTrue(pages instanceof XYUserAgreementPrivacyActivity);
        String base = AppHarness.server.baseUrl();
        assertEquals(base + "/page/agreement.html", page(pages, "xyyou_useragreementprivacy_webview"));
        // The title button switches the same WebView from the agreement page to the privacy page.
        AppHarness.view(pages, "xy_righttitle_head").performClick();
        assertEquals(base + "/page/privacy.html", page(pages, "xyyou_useragreementprivacy_webview"));
        AppHarness.view(pages, "xyyou_iv_useragreementprivacy_back").performClick();
        assertTrue(pages.isFinishing());

        // In this flow the control with the cancel id is the one that goes on: it closes the
        // dialog and starts the notice screen.
        text(agreement, "xyyou_tv_cancel_dialog").performClick();
        assertFalse(agreement.isShowing());
        Activity notice = AppHarness.next(main);
        assertTrue(notice instanceof XYAnnouncementActivity);
        assertEquals(base + "/page/notice.html", page(notice, "web_noticeActivity"));
        // Writes target/notice.png for inspection; it asserts nothing.
        AppHarness.screenshot(notice, "target/notice.png");
        AppHarness.view(notice, "xyyou_iv_close").performClick();
        assertTrue(notice.isFinishing());
        assertTrue(AppHarness.next(notice) instanceof XYAutoLoginActivity);
    }

    @Test
    public void refusingKeepsLoginClosedAndTheAgreementComesBackOnTheNextStart() throws Exception {
        MainActivity main = AppHarness.boot().get();
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        // The control with the ok id closes the dialog, and a second of looper time still starts
        // no screen.
        text(agreement, "xyyou_tv_ok_dialog").performClick();
        assertFalse(agreement.isShowing());
        AppHarness.idle(1);
        assertNull(shadowOf(main).peekNextStartedActivity());

        // Tapping MainActivity's background view brings the agreement back as a new dialog object,
        // and login stays closed.
        AppHarness.view(main, "iv_bg").performClick();
        AppHarness.idle(1);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(agreement, again);
        assertTrue(again.isShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
