package com.xy.common.xysdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkPrefsTest {

    @Test
    public void shellAndSdkShareOneStore() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(SdkPrefs.isFirst(context));
        SdkPrefs.saveFirstOpen(context, false);
        assertFalse(SdkPrefs.isFirst(context));

        assertEquals("", SdkPrefs.getImei(context));
        SpUtil.put(context, "imei", "351234567890123");
        assertEquals("351234567890123", SdkPrefs.getImei(context));
    }
}
