package com.xy;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.xy.common.xysdk.util.ResUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceJoinTest {

    @Test
    public void namedLookupsFindTheAppsResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(com.xy.h5game.R.string.app_name, ResUtil.getIdentifier(context, "string", "app_name"));
        assertEquals(0, ResUtil.getIdentifier(context, "string", "no_such_string"));
    }
}
