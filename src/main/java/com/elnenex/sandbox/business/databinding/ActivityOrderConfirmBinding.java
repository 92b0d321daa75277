/*
 * Abstract binding for the order confirm screen; it declares no view fields and passes only the
 * root to ViewDataBinding.
 */
package com.elnenex.sandbox.business.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ActivityOrderConfirmBinding extends ViewDataBinding {
    protected ActivityOrderConfirmBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
