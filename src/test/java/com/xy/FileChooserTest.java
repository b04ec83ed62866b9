/*
 * Checks the game page's file request: the WebView's chrome client starts an image chooser on
 * MainActivity. The result that comes back is passed to the page's callback only once per request.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Job: the game page's file request opens the chooser, and its result answers the page once. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest extends AppTest {

    @Test
    public void fileChooserAnswersThePageOnce() throws Exception {
        MainActivity main = AppHarness.boot().get();
        AppHarness.next(main);
        AppHarness.idle(5);
        WebView game = AppHarness.find((ViewGroup) AppHarness.view(main, "ll_web"), WebView.class);
        final List<String> answers = new ArrayList<>();
        // Records each answer the page gets, or "none" when the callback receives null.
        ValueCallback<Uri[]> page = uris -> answers.add(uris == null ? "none" : uris[0].toString());

        assertTrue(shadowOf(game).getWebChromeClient().onShowFileChooser(game, page, null));
        // The chooser is found among the activities MainActivity started for a result; its request
        // code is reused below.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        // A second result for the same request code, sent straight to onActivityResult, does not
        // reach the page again, so only media/7 is recorded.
        main.onActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/8")));
        assertEquals("[content://media/7]", answers.toString());

        // A cancelled second request answers only that request, with nothing.
        assertTrue(shadowOf(game).getWebChromeClient().onShowFileChooser(game, page, null));
        chooser = shadowOf(main).getNextStartedActivityForResult();
        // The chooser returns no data, which the page sees as a null array.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("[content://media/7, none]", answers.toString());
    }
}
