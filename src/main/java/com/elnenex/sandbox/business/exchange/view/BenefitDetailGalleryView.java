/*
 * A plain ViewPager under its own class name; the two-argument constructor lets layouts inflate
 * it.
 */
package com.elnenex.sandbox.business.exchange.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pictures of a benefit, paged.
 */
public class BenefitDetailGalleryView extends ViewPager {
    public BenefitDetailGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
