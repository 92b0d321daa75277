/*
 * The constructor builds, in code, a horizontal row of two TextViews: the title, and an action
 * link that stays hidden until setAction is called. The setText overloads change only the title.
 * setAction shows the link and sets its label, color and click listener, and it can be called
 * again to change them.
 */
package com.elnenex.sandbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elnenex.sandbox.R;

/**
 * A list section's title, with an optional action link at its end ("more").
 */
public class SectionHeaderView extends LinearLayout {
    private final TextView mTitle;
    private final TextView mAction;

    public SectionHeaderView(Context context) {
        this(context, null);
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp of padding at the sides, and half of that above and below.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        mTitle = new TextView(context);
        mTitle.setTextSize(16);
        mTitle.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
        mAction = new TextView(context);
        mAction.setVisibility(View.GONE);
        // Zero width with weight 1 lets the title take all the space the action leaves, which
        // keeps the action at the right end.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mAction);
    }

    public void setText(int text) {
        mTitle.setText(text);
    }

    public void setText(CharSequence text) {
        mTitle.setText(text);
    }

    /** highlighted shows the link in blue, else in gray. */
    public void setAction(String label, boolean highlighted, View.OnClickListener listener) {
        mAction.setVisibility(View.VISIBLE);
        mAction.setText(label);
        mAction.setTextColor(ContextCompat.getColor(getContext(), highlighted ? R.color.blue : R.color.gray));
        mAction.setOnClickListener(listener);
    }
}
