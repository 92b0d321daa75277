/*
 * Abstract binding for one item of the exchange center grid. It holds image, like icon, coin
 * count, like count and name views as final fields set by the protected constructor. The static
 * inflate builds the view tree and its binding together.
 */
package com.elnenex.sandbox.business.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elnenex.sandbox.business.R;

public abstract class ItemExchangeCenterBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView ivImage;

    @NonNull
    public final android.widget.ImageView ivLike;

    @NonNull
    public final android.widget.TextView tvCoinNum;

    @NonNull
    public final android.widget.TextView tvLike;

    @NonNull
    public final android.widget.TextView tvName;

    protected ItemExchangeCenterBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView ivImage, android.widget.ImageView ivLike, android.widget.TextView tvCoinNum, android.widget.TextView tvLike, android.widget.TextView tvName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivImage = ivImage;
        this.ivLike = ivLike;
        this.tvCoinNum = tvCoinNum;
        this.tvLike = tvLike;
        this.tvName = tvName;
    }

    /**
     * Passes the item layout id to DataBindingUtil, which inflates it and returns its binding.
     * With attachToRoot false, root only supplies layout params and the caller adds the view, as
     * with LayoutInflater.
     */
    @NonNull
    public static ItemExchangeCenterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_exchange_center, root, attachToRoot);
    }
}
