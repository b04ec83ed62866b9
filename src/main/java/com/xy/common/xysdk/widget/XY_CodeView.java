/*
 * Builds a row of six single-digit input boxes for an SMS code and moves focus between them as the
 * user types or deletes. Each box gets a text watcher that advances focus once it holds a digit
 * and a key listener that steps back on delete in an empty box. getCodeText joins the boxes in
 * order; clearAll empties them; setFocus and hideKeyboard control focus and the soft keyboard.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.ui.LastInputEditText;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;

/**
 * 短信验证码输入框
 * Six one-digit boxes in a row: a typed digit moves the focus to the next box, delete in an empty
 * box clears the box before it and moves back there.
 */
public class XY_CodeView extends LinearLayout {

    private static final int COUNT = 6;
    /**
     * Boxes in left-to-right order; the listeners index into this array to reach neighbouring
     * boxes.
     */
    private final LastInputEditText[] cells = new LastInputEditText[COUNT];

    public XY_CodeView(Context context) {
        this(context, null);
    }

    public XY_CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int margin = DensityUtils.dip2px(context, 3);
        for (int i = 0; i < COUNT; i++) {
            // Each box's listeners capture their own position through this copy of the loop
            // counter.
            final int index = i;
            final LastInputEditText cell = new LastInputEditText(context);
            cell.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The one-character filter is what makes a box "full" at length 1, which the watcher
            // below relies on.
            cell.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 0, 0, 0);
            cell.setTextSize(XYTheme.accountSize);
            cell.setTextColor(Color.parseColor(XYTheme.primaryColor));
            cell.setBackground(ViewStyleUtils.createStrokeDrawable(context, DensityUtils.dip2px(context, 1),
                    XYTheme.supportColor, XYTheme.backgroundColor, DensityUtils.dip2px(context, XYTheme.inputRadius)));
            LayoutParams params = new LayoutParams(DensityUtils.dip2px(context, XYTheme.verifyWidth), DensityUtils.dip2px(context, XYTheme.verifyHeight));
            params.setMargins(margin, 0, margin, 0);
            addView(cell, params);
            cell.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Advancing stops at the last box (index 5), so focus stays there once all six
                    // digits are in.
                    if (s.length() == 1 && index < COUNT - 1) {
                        cells[index + 1].requestFocus();
                    }
                }
            });
            cell.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down half of delete is handled, and only when this box is
                    // already empty and is not the first box.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && cell.length() == 0 && index > 0) {
                        cells[index - 1].setText("");
                        cells[index - 1].requestFocus();
                        // Returning true consumes the delete so the now-focused previous box does
                        // not also receive it.
                        return true;
                    }
                    return false;
                }
            });
            // The neighbours are looked up only when a listener fires, by which time every slot of
            // the array is filled.
            cells[i] = cell;
        }
    }

    /**
     * The digits typed so far, in box order.
     */
    public String getCodeText() {
        StringBuilder code = new StringBuilder();
        for (LastInputEditText cell : cells) {
            // An empty box appends nothing, so boxes holding 1, 2 and four empties give "12".
            code.append(cell.getText());
        }
        return code.toString();
    }

    public void clearAll() {
        for (LastInputEditText cell : cells) {
            cell.setText("");
        }
    }

    /**
     * Focuses the box at index and shows the soft keyboard for it.
     */
    public void setFocus(int index) {
        // index must be 0 to 5; any other value throws ArrayIndexOutOfBoundsException.
        cells[index].requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(cells[index], InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this, getContext());
    }
}
