/*
 * Holds fixed references to the views of a screen that lists exchange records, so callers reach
 * each view through a field instead of a lookup by id. The parts are a top bar with back and menu
 * icons and a title, and a SmartRefreshLayout that wraps a NestedScrollMonitorRecyclerView between
 * a VRefreshHeader and a VRefreshFooter. There is also a ProgressBar, an empty state made of a
 * ConstraintLayout with an icon and tips text, and an error area. Every field is final and set
 * once by the protected constructor, so only a subclass or code in this package can build one.
 */
package com.elnenex.sandbox.business.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityExchangeRecordBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView ivBack;

    @NonNull
    public final android.widget.ImageView ivEmptyIcon;

    @NonNull
    public final android.widget.ImageView ivMenu;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutEmpty;

    /**
     * The error area is held as its own binding rather than as a View, so its inner views are
     * reached through that object's fields.
     */
    @NonNull
    public final com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBinding layoutError;

    @NonNull
    public final android.widget.ProgressBar pbLoading;

    @NonNull
    public final com.elnenex.sandbox.business.widget.NestedScrollMonitorRecyclerView recyclerView;

    @NonNull
    public final com.elnenex.sandbox.business.view.VRefreshFooter refreshFooter;

    @NonNull
    public final com.elnenex.sandbox.business.view.VRefreshHeader refreshHeader;

    @NonNull
    public final com.scwang.smartrefresh.layout.SmartRefreshLayout smartRefreshLayout;

    @NonNull
    public final android.widget.TextView tvEmptyTips;

    @NonNull
    public final android.widget.TextView tvTitle;

    protected ActivityExchangeRecordBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView ivBack, android.widget.ImageView ivEmptyIcon, android.widget.ImageView ivMenu, androidx.constraintlayout.widget.ConstraintLayout layoutEmpty, com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBinding layoutError, android.widget.ProgressBar pbLoading, com.elnenex.sandbox.business.widget.NestedScrollMonitorRecyclerView recyclerView, com.elnenex.sandbox.business.view.VRefreshFooter refreshFooter, com.elnenex.sandbox.business.view.VRefreshHeader refreshHeader, com.scwang.smartrefresh.layout.SmartRefreshLayout smartRefreshLayout, android.widget.TextView tvEmptyTips, android.widget.TextView tvTitle) {
        // Java requires the base ViewDataBinding to be built first; it receives the root view and
        // the number of observed local fields before the view fields are assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBack = ivBack;
        this.ivEmptyIcon = ivEmptyIcon;
        this.ivMenu = ivMenu;
        this.layoutEmpty = layoutEmpty;
        this.layoutError = layoutError;
        this.pbLoading = pbLoading;
        this.recyclerView = recyclerView;
        this.refreshFooter = refreshFooter;
        this.refreshHeader = refreshHeader;
        this.smartRefreshLayout = smartRefreshLayout;
        this.tvEmptyTips = tvEmptyTips;
        this.tvTitle = tvTitle;
    }
}
