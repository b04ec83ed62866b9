/*
 * A plain TextView subclass with the three standard constructors, so it can be created in code or
 * inflated from XML layouts.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Gift-code text of the gift lists.
 */
public class TestView extends TextView {

    public TestView(Context context) {
        super(context);
    }

    public TestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
