/*
 * setItems rebuilds the children as padded TextViews, one per item, and colors the selected one
 * blue. onMeasure and onLayout walk the children with the same left-to-right wrap rule: the first
 * sizes the rows and the second places them, so both must use identical tests. One fixed pixel
 * value sets the gap between items and between rows.
 */
package com.elnenex.sandbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elnenex.sandbox.R;

import java.util.List;

/**
 * Lays its items out in rows, wrapping to a new row when one is full; a tap reports the item.
 */
public class FlowLayout extends ViewGroup {
    public interface ItemClickListener {
        void onItemClick(int index, String text);
    }

    /**
     * 8 dp in pixels, for example 16 at density 2. It is also each item's side padding, and half
     * of it is used above and below.
     */
    private final int mGap = (int) (8 * getResources().getDisplayMetrics().density);

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** selected: the index of the item shown as chosen, -1 for none. */
    public void setItems(List<CharSequence> items, int selected, final ItemClickListener listener) {
        // Earlier items and their listeners are dropped, so each call replaces the whole list.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            final TextView item = new TextView(getContext());
            item.setText(items.get(i));
            item.setPadding(mGap, mGap / 2, mGap, mGap / 2);
            item.setBackgroundResource(R.drawable.rect_gray);
            item.setTextColor(ContextCompat.getColor(getContext(), i == selected ? R.color.blue : R.color.dark_gray));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(index, item.getText().toString());
                }
            });
            addView(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The full offered width is used whatever the spec mode. Each child may take at most that
        // width and any height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // A wrap happens only when the row already holds an item. With width 300, no padding
            // and gap 16, items of width 120 start at x 0 and 136. The third would start at 272
            // and end at 392, so it moves to a new row. An item wider than the row gets a row of
            // its own.
            if (x + child.getMeasuredWidth() > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + mGap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + mGap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height is the last row's bottom plus the bottom padding, limited by the parent's
        // spec.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // r - l is the width set in onMeasure, so the rows break where they were measured.
            if (x + child.getMeasuredWidth() > r - l - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight + mGap;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mGap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
