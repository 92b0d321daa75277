/*
 * An empty frame that layouts can name as the load-more footer. It adds nothing to FrameLayout.
 */
package com.elnenex.sandbox.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Load-more footer of the refresh layouts.
 */
public class VRefreshFooter extends FrameLayout {
    public VRefreshFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
