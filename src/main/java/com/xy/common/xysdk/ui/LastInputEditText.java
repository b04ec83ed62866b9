/*
 * An EditText that keeps the caret pinned to the end of its text. Whenever the selection collapses
 * to a single point, it is moved to the last position; range selections are left as they are.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class LastInputEditText extends EditText {

	public LastInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LastInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LastInputEditText(Context context) {
		super(context);
	}

	
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selStart == selEnd) {
        	setSelection(getText().length()); // 光标移动到文本的最后位置
        }
    }
	
}
