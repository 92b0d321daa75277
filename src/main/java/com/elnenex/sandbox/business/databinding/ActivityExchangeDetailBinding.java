/*
 * Typed base binding of the exchange detail layout: seventeen public final fields, assigned once
 * in the constructor from arguments a subclass passes in. One field is itself a binding, two are
 * constraint guidelines, and the rest are views, some of them custom gallery and text classes. No
 * variables and no inflate helper are declared here.
 */
package com.elnenex.sandbox.business.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityExchangeDetailBinding extends ViewDataBinding {
    /**
     * Guidelines are ConstraintLayout positioning helpers: they draw nothing and only give
     * constraints a line to anchor to.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideLineEnd;

    @NonNull
    public final androidx.constraintlayout.widget.Guideline guideLineStart;

    @NonNull
    public final android.widget.ImageView ivBack;

    @NonNull
    public final android.widget.ImageView ivEmptyIcon;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutContent;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutEmpty;

    /**
     * A nested binding rather than a view: its own fields give the included layout's views, and
     * its root is the view placed in this layout.
     */
    @NonNull
    public final com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBinding layoutError;

    /**
     * An AndroidX NestedScrollView, a vertical scroller that works with nested-scrolling children.
     */
    @NonNull
    public final androidx.core.widget.NestedScrollView nestedScrollView;

    @NonNull
    public final android.widget.ProgressBar pbLoading;

    @NonNull
    public final com.elnenex.sandbox.business.view.VMediumTextView tvAwardName;

    @NonNull
    public final android.widget.TextView tvCoinNum;

    @NonNull
    public final android.widget.TextView tvDescription;

    @NonNull
    public final android.widget.TextView tvEmptyTips;

    @NonNull
    public final android.widget.TextView tvExchangeAward;

    @NonNull
    public final android.widget.TextView tvTitle;

    @NonNull
    public final android.view.View viewLine;

    @NonNull
    public final com.elnenex.sandbox.business.exchange.view.BenefitDetailGalleryView viewPager;

    /**
     * The arguments arrive in alphabetical field order. _localFieldCount tells the base class how
     * many observable fields the subclass may watch.
     */
    protected ActivityExchangeDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.constraintlayout.widget.Guideline guideLineEnd, androidx.constraintlayout.widget.Guideline guideLineStart, android.widget.ImageView ivBack, android.widget.ImageView ivEmptyIcon, androidx.constraintlayout.widget.ConstraintLayout layoutContent, androidx.constraintlayout.widget.ConstraintLayout layoutEmpty, com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBinding layoutError, androidx.core.widget.NestedScrollView nestedScrollView, android.widget.ProgressBar pbLoading, com.elnenex.sandbox.business.view.VMediumTextView tvAwardName, android.widget.TextView tvCoinNum, android.widget.TextView tvDescription, android.widget.TextView tvEmptyTips, android.widget.TextView tvExchangeAward, android.widget.TextView tvTitle, android.view.View viewLine, com.elnenex.sandbox.business.exchange.view.BenefitDetailGalleryView viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        // Each field is assigned once and is final, so a binding never points at a different view
        // later.
        this.guideLineEnd = guideLineEnd;
        this.guideLineStart = guideLineStart;
        this.ivBack = ivBack;
        this.ivEmptyIcon = ivEmptyIcon;
        this.layoutContent = layoutContent;
        this.layoutEmpty = layoutEmpty;
        this.layoutError = layoutError;
        this.nestedScrollView = nestedScrollView;
        this.pbLoading = pbLoading;
        this.tvAwardName = tvAwardName;
        this.tvCoinNum = tvCoinNum;
        this.tvDescription = tvDescription;
        this.tvEmptyTips = tvEmptyTips;
        this.tvExchangeAward = tvExchangeAward;
        this.tvTitle = tvTitle;
        this.viewLine = viewLine;
        this.viewPager = viewPager;
    }
}
