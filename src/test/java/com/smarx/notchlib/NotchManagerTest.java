/*
 * Checks under Robolectric that NotchManager reads a notch from a system property on a device of
 * the manufacturer and feature set in the test. The same activity is asked twice, before and after
 * the property is set. The collected callbacks must show no notch and then one notch whose
 * rectangle matches the property value. The SDK level is changed through reflection and put back
 * after each test.
 */
package com.smarx.notchlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotchManagerTest {
    /**
     * Captured when the test instance is made, before any test lowers it, so restoreSdk can put
     * the real level back for later tests in the run.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private final List<NotchScreen.NotchInfo> results = new ArrayList<>();

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private void askNotch(Activity activity) {
        NotchManager.getInstance().getNotchInfo(activity, new NotchScreen.NotchCallback() {
            @Override
            public void onResult(NotchScreen.NotchInfo info) {
                results.add(info);
            }
        });
        // Idling the main looper runs any callback posted there, so results holds the answer
        // before askNotch returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oppoNotchComesFromItsSystemProperty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);

        askNotch(activity);
        // The property is set only between the two asks, so the results compare the same activity
        // without and with it.
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "324,0:756,80");
        askNotch(activity);

        assertEquals(2, results.size());
        assertFalse(results.get(0).hasNotch);
        assertTrue(results.get(1).hasNotch);
        assertEquals(new Rect(324, 0, 756, 80), results.get(1).notchRects.get(0));
    }
}
