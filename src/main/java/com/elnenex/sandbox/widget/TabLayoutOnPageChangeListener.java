/*
 * Adds nothing to the Material listener it extends. The constructor only hands the TabLayout to
 * update to the superclass.
 */
package com.elnenex.sandbox.widget;

import com.google.android.material.tabs.TabLayout;

/**
 * Keeps a TabLayout's selected tab in step with its pager's swipes.
 */
public class TabLayoutOnPageChangeListener extends TabLayout.TabLayoutOnPageChangeListener {
    public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
        super(tabLayout);
    }
}
