package com.xy.common.xysdk.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.common.xysdk.BitmapLoader;
import com.xy.common.xysdk.data.XYTheme;

/**
 * 按XYTheme设置控件样式
 * Widths, heights and radii are XYTheme dp values (0 leaves a view's size alone); colours are
 * "#rrggbb" or "#aarrggbb" strings; image names are assets read by BitmapLoader.
 */
public class ViewStyleUtils {

    /**
     * Strength-bar colour for a level not reached yet.
     */
    private static final String UNREACHED_LEVEL_COLOR = "#e5e5e5";

    public interface PasswordStrengthCallback {
        void onShow();

        void onHide();

        void onChange();
    }

    /**
     * A TextView (Button, EditText) takes the size in sp (size 0 keeps its size) and the text
     * colour; any other view, such as a divider, takes the colour as its background.
     */
    public static void setTextStyle(View view, int size, String color) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A size of 0 or less keeps the current text size; anything else is in sp.
            if (size > 0) {
                textView.setTextSize(size);
            }
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot read.
            textView.setTextColor(Color.parseColor(color));
        } else {
            // A view that is not text shows the colour as its background.
            view.setBackgroundColor(Color.parseColor(color));
        }
    }

    public static void setEditTextStyle(EditText editText, int size, String textColor, String hintColor) {
        setTextStyle(editText, size, textColor);
        editText.setHintTextColor(Color.parseColor(hintColor));
    }

    /**
     * Sizes the view and returns a solid background with four equal corners.
     */
    public static Drawable createRoundDrawable(Context context, View view, int width, int height, String color, int radius) {
        // radius is in dp and applies to all four corners.
        return createCornerDrawable(context, view, width, height, color, radius, radius, radius, radius);
    }

    /**
     * Sizes the view and returns a solid background; radii are top-left, top-right, bottom-left,
     * bottom-right.
     */
    public static Drawable createCornerDrawable(Context context, View view, int width, int height, String color,
                                                float topLeft, float topRight, float bottomLeft, float bottomRight) {
        // A width or height of 0 leaves that side of the view as it is.
        resize(context, view, width, height);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadii(radii(context, topLeft, topRight, bottomLeft, bottomRight));
        return drawable;
    }

    /**
     * As createCornerDrawable, with a border strokeWidth dp wide.
     */
    public static Drawable createStrokeBackground(Context context, View view, int width, int height, int strokeWidth,
                                                  String strokeColor, String color,
                                                  float topLeft, float topRight, float bottomLeft, float bottomRight) {
        // The cast holds because createCornerDrawable always returns a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) createCornerDrawable(context, view, width, height, color,
                topLeft, topRight, bottomLeft, bottomRight);
        // strokeWidth is in dp here, while createStrokeDrawable takes pixels.
        drawable.setStroke(DensityUtils.dip2px(context, strokeWidth), Color.parseColor(strokeColor));
        return drawable;
    }

    /**
     * Bordered background for a view whose size stays; strokeWidth and radius are in pixels.
     */
    public static Drawable createStrokeDrawable(Context context, int strokeWidth, String strokeColor, String color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        // No dp conversion here: strokeWidth and radius are used as pixels.
        drawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Solid background with four equal corners for a view whose size stays.
     */
    public static Drawable createBackground(Context context, String color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        // radius is in dp and is converted here.
        drawable.setCornerRadius(DensityUtils.dip2px(context, radius));
        return drawable;
    }

    /**
     * Sizes the view and sets the named asset image as its background.
     */
    public static void setBackgroundImage(Context context, View view, int width, int height, String imageName) {
        resize(context, view, width, height);
        setImageBackground(context, view, imageName);
    }

    public static void setImageBackground(Context context, View view, String imageName) {
        view.setBackground(BitmapLoader.loadDrawable(context, imageName));
    }

    public static void bindPasswordStrength(Context context, EditText passwordEdit, TextView lowText,
                                            TextView middleText, TextView highText, TextView levelText) {
        // Without a callback, only the bars and the level text change.
        bindPasswordStrength(context, passwordEdit, lowText, middleText, highText, levelText, null);
    }

    /**
     * Rates the password on every edit: one kind of character (digits, letters, other signs) is
     * weak, two are medium, all three are strong. The three bars light up to the level in the
     * level's colour and levelText names it. The callback hears onShow when the field stops being
     * empty, onHide when it becomes empty, and onChange for any other edit.
     */
    public static void bindPasswordStrength(Context context, EditText passwordEdit, final TextView lowText,
                                            final TextView middleText, final TextView highText,
                                            final TextView levelText, final PasswordStrengthCallback callback) {
        passwordEdit.addTextChangedListener(new TextWatcher() {
            // Each watcher has its own flag: whether the last edit had a level above 0.
            private boolean shown;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int level = rate(s.toString());
                // Index 0 has no colour and no name, because level 0 lights no bar and sets no
                // colour.
                String[] colors = {"", XYTheme.lowLevelColor, XYTheme.middleLevelColor, XYTheme.highLevelColor};
                String[] names = {"", "弱", "中", "强"};
                TextView[] bars = {lowText, middleText, highText};
                for (int i = 0; i < bars.length; i++) {
                    // Bars below the level take that level's colour. At level 2 the first two bars
                    // are medium and the third is grey.
                    bars[i].setBackgroundColor(Color.parseColor(i < level ? colors[level] : UNREACHED_LEVEL_COLOR));
                }
                // Level 0 sets "" and clears the text.
                levelText.setText(names[level]);
                // At level 0 the text colour keeps its last value, but the text is empty.
                if (level > 0) {
                    levelText.setTextColor(Color.parseColor(colors[level]));
                }
                if (callback == null) {
                    return;
                }
                // Empty to non-empty gives onShow, non-empty to empty gives onHide, and every
                // other edit (empty to empty too) gives onChange.
                if (level > 0 && !shown) {
                    callback.onShow();
                } else if (level == 0 && shown) {
                    callback.onHide();
                } else {
                    callback.onChange();
                }
                shown = level > 0;
            }
        });
    }

    /**
     * 0 for an empty password, else the number of character kinds it uses.
     */
    private static int rate(String password) {
        boolean digit = false, letter = false, other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // Only ASCII digits and letters count as such; a space or any non-ASCII char is
            // "other". "aB3!" rates 3.
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else {
                other = true;
            }
        }
        // 0 only for an empty string, since every char falls into one of the kinds.
        return (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
    }

    private static void resize(Context context, View view, int width, int height) {
        // With both sides 0 or less, the layout params are left untouched.
        if (width <= 0 && height <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view not yet added has no params; WRAP_CONTENT then keeps any side not given.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (width > 0) {
            params.width = DensityUtils.dip2px(context, width);
        }
        if (height > 0) {
            params.height = DensityUtils.dip2px(context, height);
        }
        view.setLayoutParams(params);
    }

    /**
     * GradientDrawable takes the corners clockwise: top-left, top-right, bottom-right, bottom-left.
     */
    private static float[] radii(Context context, float topLeft, float topRight, float bottomLeft, float bottomRight) {
        // Each radius is rounded to whole pixels.
        float tl = DensityUtils.dip2px(context, topLeft);
        float tr = DensityUtils.dip2px(context, topRight);
        float br = DensityUtils.dip2px(context, bottomRight);
        float bl = DensityUtils.dip2px(context, bottomLeft);
        // Each corner takes an x and a y radius. They are equal here, so the corners are circular.
        return new float[]{tl, tl, tr, tr, br, br, bl, bl};
    }
}
