/*
 * Lays one span over a TextView's whole text and keeps the spans the text already carries.
 */
package com.elnenex.sandbox.business.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

public class TextSpanUtils {
    /**
     * Lays the span over the whole of the view's current text.
     */
    public static void applySpan(TextView textView, Object span) {
        SpannableStringBuilder sb = new SpannableStringBuilder(textView.getText());
        // The span is exclusive at both ends, so text inserted later at either edge does not take
        // it.
        sb.setSpan(span, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sb);
    }
}
