package com.xy.common.xysdk.widget;

import android.text.InputFilter;

/**
 * Keeps a field to maxLength characters; callers pass 0 as the mode.
 */
public class LengthLimitInputFilter extends InputFilter.LengthFilter {

    /**
     * mode is ignored; only maxLength limits the text.
     */
    public LengthLimitInputFilter(int maxLength, int mode) {
        super(maxLength);
    }
}
