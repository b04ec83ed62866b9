package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        assertEquals(com.xy.sdk.network.R.string.app_name, com.xy.h5game.R.string.app_name);
        assertEquals(0, ResUtil.getIdentifier(context, "string", "no_such_string"));
        for (String[] res : new String[][]{{"anim", "xyyou_fade_in"}, {"anim", "xyyou_fade_out"},
                {"drawable", "loading"}, {"drawable", "loginbg"}, {"drawable", "h5startgame"},
                {"string", "download_title"}, {"string", "download_dialog_content"}}) {
            assertTrue(res[1], ResUtil.getIdentifier(context, res[0], res[1]) > 0);
        }
    }

    @Test
    public void gameLayoutPutsTheSplashOverTheWebContainer() {
        Context context = RuntimeEnvironment.getApplication();
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(com.xy.h5game.R.layout.activity_main, null);
        View web = root.findViewById(ResUtil.getIdentifier(context, "id", "ll_web"));
        View bg = root.findViewById(ResUtil.getIdentifier(context, "id", "iv_bg"));
        View start = root.findViewById(ResUtil.getIdentifier(context, "id", "iv_start"));
        assertTrue(web instanceof LinearLayout && bg instanceof ImageView && start instanceof ImageView);
        assertTrue(root.indexOfChild(web) < root.indexOfChild(bg) && root.indexOfChild(bg) < root.indexOfChild(start));

        View update = LayoutInflater.from(context).inflate(ResUtil.getIdentifier(context, "layout", "show_update_app"), null);
        assertTrue(update.findViewById(ResUtil.getIdentifier(context, "id", "tv_title")) instanceof TextView);
        assertTrue(update.findViewById(ResUtil.getIdentifier(context, "id", "tv_content")) instanceof TextView);
    }
}
