/*
 * Abstract binding for the row above the exchange center grid, holding the two text views tvMyCoin
 * and tvEarnCoin as final fields set once by the protected constructor.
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

public abstract class ItemExchangeCenterHeaderBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView tvEarnCoin;

    @NonNull
    public final android.widget.TextView tvMyCoin;

    protected ItemExchangeCenterHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView tvEarnCoin, android.widget.TextView tvMyCoin) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvEarnCoin = tvEarnCoin;
        this.tvMyCoin = tvMyCoin;
    }

    /**
     * Inflates the header layout through DataBindingUtil, which builds the view tree and returns
     * its binding in one step; root and attachToRoot behave as in LayoutInflater.
     */
    @NonNull
    public static ItemExchangeCenterHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.item_exchange_center_header, root, attachToRoot);
    }
}
