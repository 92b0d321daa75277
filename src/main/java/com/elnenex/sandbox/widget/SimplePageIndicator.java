/*
 * setViewPager links the view to a pager and redraws it when a page is selected and when the
 * adapter's data changes. onDraw reads the page count and the current item from the pager each
 * time it draws.
 */
package com.elnenex.sandbox.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.elnenex.sandbox.R;

/**
 * A row of dots under a pager, one per page, the current one in blue.
 */
public class SimplePageIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;

    public SimplePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pager must already have its adapter, because the adapter is read here to register the
     * observer.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mPager == null ? 0 : mPager.getAdapter().getCount();
        // The dot radius is a quarter of the height, and dot centers sit one height apart. At
        // height 20, width 200 and three pages, dots of radius 5 sit at x 80, 100 and 120.
        float radius = getHeight() / 4f, step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++, x += step) {
            mPaint.setColor(ContextCompat.getColor(getContext(), i == mPager.getCurrentItem() ? R.color.blue : R.color.gray));
            canvas.drawCircle(x, getHeight() / 2f, radius, mPaint);
        }
    }
}
