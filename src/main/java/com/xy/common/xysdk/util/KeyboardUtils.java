/*
 * Hides the soft keyboard for an activity's window or for the window a given view belongs to.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        // The decor view's window token stands for the activity's whole window.
        hideKeyboard(activity.getWindow().getDecorView(), activity);
    }

    /**
     * Hides the soft keyboard of the window the view is attached to.
     */
    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
