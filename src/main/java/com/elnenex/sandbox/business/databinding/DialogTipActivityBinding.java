/*
 * Abstract binding for the tip dialog; it has no view fields and passes only the root to
 * ViewDataBinding.
 */
package com.elnenex.sandbox.business.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class DialogTipActivityBinding extends ViewDataBinding {
    protected DialogTipActivityBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
