package com.ys.floatingitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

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
    private int[] saved;
    private int clicks;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ball = new View(activity);
    }

    @After
    public void tearDown() {
        FloatManager.remove();
    }

    private FloatItem showBall(View.OnClickListener click) {
        FloatManager.with(activity).setView(ball).setWidth(50).setHeight(50).setDockMode(3)
                .setXRatio(0, 0f).setYRatio(1, 0.3f).setClickListener(click)
                .setPositionListener(new OnFloatPositionListener() {
                    @Override
                    public void onPositionChanged(int x, int y) {
                        saved = new int[]{x, y};
                    }
                }).build();
        FloatItem item = FloatManager.getFloatItem();
        item.show();
        idle(0);
        return item;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) ball.getLayoutParams();
    }

    @Test
    public void showsAsAWindowOfTheActivityAtItsStartPosition() {
        FloatItem item = showBall(null);
        assertTrue(ball.isAttachedToWindow());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, params().type);
        assertSame(activity.getWindow().getAttributes().token, params().token);
        assertEquals(0, item.getPositionX());
        assertEquals(144, item.getPositionY());
    }

    @Test
    public void aReleasedDragDocksToTheNearerEdge() {
        FloatItem item = showBall(null);
        touch(MotionEvent.ACTION_DOWN, 25, 170);
        touch(MotionEvent.ACTION_MOVE, 225, 170);
        assertEquals(200, item.getPositionX());
        touch(MotionEvent.ACTION_UP, 225, 170);
        idle(1000);
        assertEquals(270, item.getPositionX());
        assertEquals(270, saved[0]);

        touch(MotionEvent.ACTION_DOWN, 295, 170);
        touch(MotionEvent.ACTION_MOVE, 135, 170);
        touch(MotionEvent.ACTION_UP, 135, 170);
        idle(1000);
        assertEquals(0, item.getPositionX());
        assertEquals(0, saved[0]);
    }

    @Test
    public void halfHidesAfterThreeIdleSeconds() {
        FloatItem item = showBall(null);
        idle(2900);
        assertEquals(0, item.getPositionX());
        idle(1100);
        assertEquals(-25, item.getPositionX());
        assertEquals(0.5f, params().alpha, 0.01f);
    }

    @Test
    public void aTapClicksOnceAndAWindowTheClickRemovedDoesNotDock() {
        showBall(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (++clicks == 2) {
                    FloatManager.remove();
                }
            }
        });
        touch(MotionEvent.ACTION_DOWN, 25, 170);
        touch(MotionEvent.ACTION_UP, 25, 170);
        idle(1000);
        assertEquals(1, clicks);

        saved = null;
        touch(MotionEvent.ACTION_DOWN, 25, 170);
        touch(MotionEvent.ACTION_UP, 25, 170);
        idle(4000);
        assertNull(FloatManager.getFloatItem());
        assertFalse(ball.isAttachedToWindow());
        assertNull(saved);
    }
}
