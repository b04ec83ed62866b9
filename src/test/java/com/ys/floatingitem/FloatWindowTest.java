/*
 * Shows a 50 by 50 float ball over a plain activity on a 320 by 480 dp screen and drives it with
 * touch events sent straight to the ball view. setUp() builds the activity and the ball,
 * showBall() builds and shows the float window with a click listener and a position listener that
 * saves the last position, and tearDown() removes the float window. The test checks that a tap
 * clicks once, and that when a click removes the window no position is reported and the view is
 * detached.
 */
package com.ys.floatingitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w320dp-h480dp-mdpi")
public class FloatWindowTest {
    private Activity activity;
    private View ball;
    /**
     * Last position the float window reported; null after a reset means no report came since.
     */
    private int[] saved;
    private int clicks;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ball = new View(activity);
    }

    @After
    public void tearDown() {
        // The float window is kept by FloatManager outside the test object, so it is removed after
        // each test.
        FloatManager.remove();
    }

    private void showBall(View.OnClickListener click) {
        FloatManager.with(activity).setView(ball).setWidth(50).setHeight(50).setDockMode(3)
                .setXRatio(0, 0f).setYRatio(1, 0.3f).setClickListener(click)
                .setPositionListener(new OnFloatPositionListener() {
                    @Override
                    public void onPositionChanged(int x, int y) {
                        saved = new int[]{x, y};
                    }
                }).build();
        FloatManager.getFloatItem().show();
        // Runs the tasks due now so the ball is attached before the first touch.
        idle(0);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aTapClicksOnceAndAWindowTheClickRemovedDoesNotDock() {
        showBall(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second click removes the float window from inside its own listener.
                if (++clicks == 2) {
                    FloatManager.remove();
                }
            }
        });
        // Down and up come at once, well within the 500 ms tap limit.
        touch(MotionEvent.ACTION_DOWN, 25, 170);
        touch(MotionEvent.ACTION_UP, 25, 170);
        // One second lets any delayed work run; one click must result.
        idle(1000);
        assertEquals(1, clicks);

        // Cleared so any position report caused by the second tap shows up.
        saved = null;
        touch(MotionEvent.ACTION_DOWN, 25, 170);
        touch(MotionEvent.ACTION_UP, 25, 170);
        // Four seconds lets any docking run to its end before the window's state is checked.
        idle(4000);
        assertNull(FloatManager.getFloatItem());
        assertFalse(ball.isAttachedToWindow());
        assertNull(saved);
    }
}
