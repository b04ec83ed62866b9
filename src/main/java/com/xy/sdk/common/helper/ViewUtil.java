/*
 * Puts an activity's window into sticky immersive mode and keeps it there.
 */
package com.xy.sdk.common.helper;

import android.app.Activity;
import android.view.View;

public class ViewUtil {

    /**
     * Hides the navigation and status bars and hides them again whenever the system shows them.
     */
    public static void applyImmersive(Activity activity, final View contentView) {
        final int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // With no content view given, the flags go on the window's decor view.
        View view = contentView != null ? contentView : activity.getWindow().getDecorView();
        view.setSystemUiVisibility(flags);
        view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Only a change that brings back the navigation bar makes the flags be applied
                // again.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    view.setSystemUiVisibility(flags);
                }
            }
        });
    }
}
