// Small working replacement for the fluctuation-animation activity base (com.ys.fluctuation, not
// served by a registry). After the subclass's onCreate it reads the extras "anim_target_id" (the
// view to animate) and "activity_animation_pivotx"/"activity_animation_pivoty" (the point it grows
// from), grows that view from the point, then calls onFloatDismissed(). finish() shrinks it back
// to the point, finishes, then calls onFloatResume().
package com.ys.fluctuation.anim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public abstract class AbsFluctuationActivity extends Activity {
    private static final long DURATION = 300L;
    private View target;
    private boolean closing;

    public abstract void onFloatDismissed();

    public abstract void onFloatResume();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        int id = intent.getIntExtra("anim_target_id", 0);
        target = id == 0 ? null : findViewById(id);
        if (target == null) {
            onFloatDismissed();
            return;
        }
        target.setPivotX(intent.getIntExtra("activity_animation_pivotx", 0));
        target.setPivotY(intent.getIntExtra("activity_animation_pivoty", 0));
        target.setScaleX(0f);
        target.setScaleY(0f);
        target.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                onFloatDismissed();
            }
        });
    }

    @Override
    public void finish() {
        if (isFinishing()) {
            return;
        }
        if (target == null || closing) {
            super.finish();
            onFloatResume();
            return;
        }
        closing = true;
        target.animate().cancel();
        target.animate().scaleX(0f).scaleY(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
