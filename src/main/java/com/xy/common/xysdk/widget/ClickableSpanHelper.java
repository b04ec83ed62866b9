package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 文字中的可点击链接
 */
public class ClickableSpanHelper {

    /**
     * Colours [start, end) of the text. Without a separate link that range is the link; with one
     * (separateLink true) the link is [linkStart, linkEnd) in the link colour. The link is
     * underlined when underline is true. flags is unused (callers pass 0).
     */
    public static void setClickableText(Context context, TextView textView, String text, final boolean underline,
                                        String color, int start, int end, int flags, final boolean separateLink,
                                        int linkStart, int linkEnd, final View.OnClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        // Color.parseColor throws on a colour string it cannot read. start and end must lie within
        // text, or setSpan throws.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan link = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // listener must not be null, or a tap throws.
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Without a separate link no colour is set here, so the ForegroundColorSpan colour
                // stays on the link text. The super call is skipped so underline alone decides the
                // underline.
                if (separateLink) {
                    ds.setColor(ds.linkColor);
                }
                ds.setUnderlineText(underline);
            }
        };
        if (separateLink) {
            spannable.setSpan(link, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(link, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the TextView never passes taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannable);
    }
}
