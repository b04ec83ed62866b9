package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "activity_control" broadcast the SDK screens send when a flow ends (extra int
 * close_all: 1 exit game, 2 login done, 3-6 real name, password, switch account). An SDK screen
 * closes on any of them; the game activity only on 1, which also ends the game.
 */
public class ActivityControlReceiver extends BroadcastReceiver {

    private final Activity activity;

    public ActivityControlReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An SDK screen closes on any value, even 0 or a missing extra.
        if (activity instanceof BaseControlActivity) {
            activity.finish();
        } else if (intent.getIntExtra("close_all", 0) == 1) {
            activity.finish();
            // Ends the whole process, not just this activity.
            System.exit(0);
        }
    }
}
