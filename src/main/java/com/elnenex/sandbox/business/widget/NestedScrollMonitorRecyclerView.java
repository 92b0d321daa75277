/*
 * Adds nothing to RecyclerView except a type name that layouts can use; it behaves exactly like
 * its parent.
 */
package com.elnenex.sandbox.business.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class NestedScrollMonitorRecyclerView extends RecyclerView {
    public NestedScrollMonitorRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
