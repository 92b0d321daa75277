/*
 * Typed holder for the exchange center layout: fifteen views with ids become public final fields,
 * filled once by a subclass from the views mapBindings collected. No variables are bound, so the
 * screen sets these views itself. inflate creates the binding through DataBindingUtil, which picks
 * the concrete subclass through the registered mapper.
 */
package com.elnenex.sandbox.business.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnenex.sandbox.business.R;

public abstract class ActivityExchangeCenterBinding extends ViewDataBinding {
    /**
     * The view with id iv_back, taken from slot 8 of the mapped views.
     */
    @NonNull
    public final android.widget.ImageView ivBack;

    @NonNull
    public final android.widget.ImageView ivHeaderBg;

    @NonNull
    public final android.widget.ImageView ivHeaderFg;

    /**
     * Declared as a TextView; its id is layout_load_failed and it comes from slot 14.
     */
    @NonNull
    public final android.widget.TextView layoutLoadFailed;

    @NonNull
    public final android.widget.LinearLayout layoutToolbar;

    @NonNull
    public final android.widget.ProgressBar pbLoading;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    @NonNull
    public final com.elnenex.sandbox.business.view.VRefreshHeader refreshHeader;

    /**
     * The SmartRefreshLayout with id smart_refresh_layout, from slot 3.
     */
    @NonNull
    public final com.scwang.smartrefresh.layout.SmartRefreshLayout smartRefreshLayout;

    @NonNull
    public final android.widget.TextView tvEarnCoin;

    @NonNull
    public final android.widget.TextView tvExchangeRecord;

    @NonNull
    public final android.widget.TextView tvHotGameBenefit;

    @NonNull
    public final android.widget.TextView tvMyCoin;

    @NonNull
    public final android.widget.TextView tvTitle;

    /**
     * A plain View with id view_temp, from slot 5.
     */
    @NonNull
    public final android.view.View viewTemp;

    /**
     * Subclasses pass each view already cast from its slot. The parameters are in alphabetical
     * field order, not slot order.
     */
    protected ActivityExchangeCenterBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView ivBack, android.widget.ImageView ivHeaderBg, android.widget.ImageView ivHeaderFg, android.widget.TextView layoutLoadFailed, android.widget.LinearLayout layoutToolbar, android.widget.ProgressBar pbLoading, androidx.recyclerview.widget.RecyclerView recyclerView, com.elnenex.sandbox.business.view.VRefreshHeader refreshHeader, com.scwang.smartrefresh.layout.SmartRefreshLayout smartRefreshLayout, android.widget.TextView tvEarnCoin, android.widget.TextView tvExchangeRecord, android.widget.TextView tvHotGameBenefit, android.widget.TextView tvMyCoin, android.widget.TextView tvTitle, android.view.View viewTemp) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBack = ivBack;
        this.ivHeaderBg = ivHeaderBg;
        this.ivHeaderFg = ivHeaderFg;
        this.layoutLoadFailed = layoutLoadFailed;
        this.layoutToolbar = layoutToolbar;
        this.pbLoading = pbLoading;
        this.recyclerView = recyclerView;
        this.refreshHeader = refreshHeader;
        this.smartRefreshLayout = smartRefreshLayout;
        this.tvEarnCoin = tvEarnCoin;
        this.tvExchangeRecord = tvExchangeRecord;
        this.tvHotGameBenefit = tvHotGameBenefit;
        this.tvMyCoin = tvMyCoin;
        this.tvTitle = tvTitle;
        this.viewTemp = viewTemp;
    }

    @NonNull
    public static ActivityExchangeCenterBinding inflate(@NonNull LayoutInflater inflater) {
        // The parent is null and attachToRoot is false, so the root gets no layout params from a
        // parent and the caller must add the root to the screen itself.
        return DataBindingUtil.inflate(inflater, R.layout.activity_exchange_center, null, false);
    }
}
