/*
 * A text view that draws in the system's sans-serif medium face.
 */
package com.elnenex.sandbox.business.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view in the medium weight of the system font.
 */
public class VMediumTextView extends AppCompatTextView {
    public VMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so it replaces any typeface the XML attributes set. Only this
        // two-argument constructor exists, which is the one layout inflation calls.
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
