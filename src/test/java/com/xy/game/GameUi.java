package com.xy.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.xy.AppHarness;
import com.xy.MainActivity;
import com.xy.common.xysdk.ui.FloatBallHelper;
import com.ys.floatingitem.FloatItem;

import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.lang.reflect.Method;

/** What the game-side tests do as the user or the page would: touch the float ball, tap views, call a page bridge. */
final class GameUi {
    private GameUi() {
    }

    /** A touch on the float item's first child (its ball icon), at its middle height. */
    static void touch(FloatItem item, int action, float x) {
        // The events go to the first child (the ball icon), not to the float item's root view.
        View target = ((ViewGroup) item.getView()).getChildAt(0);
        // This is the item's vertical middle: a top of 144 and a height of 50 give 169.
        float y = item.getPositionY() + item.getView().getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The press starts and happens at the same moment. A meta state of 0 means no modifier
        // keys.
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void drag(FloatItem item, float fromX, float toX) {
        touch(item, MotionEvent.ACTION_DOWN, fromX);
        touch(item, MotionEvent.ACTION_MOVE, toX);
    }

    /**
     * The float window times a tap by the wall clock (under 500 ms), and the first touch of a run
     * loads classes: a cancelled press goes first so that the tap itself is quick.
     */
    static void tap(FloatItem item) throws InterruptedException {
        // The touch is 25 px right of the item's left edge. Every event of one tap uses this same
        // x.
        float x = item.getPositionX() + 25;
        touch(item, MotionEvent.ACTION_DOWN, x);
        touch(item, MotionEvent.ACTION_CANCEL, x);
        touch(item, MotionEvent.ACTION_DOWN, x);
        touch(item, MotionEvent.ACTION_UP, x);
        AppHarness.idle(1);
    }

    /**
     * The search is depth-first. A match among the direct children ends the search at that level.
     * contentEquals compares character content, so styled text matches as well.
     */
    static void clickText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                child.performClick();
                return;
            }
            if (child instanceof ViewGroup) {
                clickText((ViewGroup) child, text);
            }
        }
    }

    /** Taps the open float menu's item and returns the screen it starts (not started yet). */
    static Intent menuItem(Activity game, String text) {
        clickText((ViewGroup) FloatBallHelper.getFloatItem().getView(), text);
        // Robolectric removes the intent it returns here from the started list. It gives null when
        // nothing was started.
        return shadowOf(game).getNextStartedActivity();
    }

    static Object callJs(WebView page, String method, Object... args) throws Exception {
        // "JS" is the name the page registered its bridge under.
        Object bridge = shadowOf(page).getJavascriptInterface("JS");
        // getMethods lists only public methods, inherited ones included. The first one with the
        // same name and argument count is called.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // Without this call, a public method on a class that is not public fails with
                // IllegalAccessException.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        // No public bridge method has this name and this number of arguments.
        throw new NoSuchMethodException(method);
    }

    /** The activity's screen with the float item drawn on top where its window is, and a dialog's view (or null) centred over both. */
    static void screenshot(Activity activity, View dialog, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out. A width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        FloatItem item = FloatBallHelper.getFloatItem();
        if (item != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) item.getView().getLayoutParams();
            // The float item has its own window, so the decor view does not draw it. It is drawn
            // at its window's x and y.
            canvas.save();
            canvas.translate(params.x, params.y);
            item.getView().draw(canvas);
            // Restoring the canvas makes the dialog's centring start from the screen's origin, not
            // from the float item.
            canvas.restore();
        }
        if (dialog != null) {
            // A 320 px screen and a 280 px dialog give a left offset of 20.
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }


    /** The game logged in by the saved one-key account, back in front with its float ball. */
    static ActivityController<MainActivity> loggedInGame() throws Exception {
        ActivityController<MainActivity> main = AppHarness.boot();
        AppHarness.next(main.get());
        AppHarness.idle(5);
        main.pause().resume(); // the login screen closed: the game is back
        AppHarness.idle(1);
        return main;
    }
}
