/*
 * Abstract binding for the mission sign-in row: it exposes the CustomMissionSignInView placed in
 * the row and takes no data variable, so callers work with that view directly.
 */
package com.elnenex.sandbox.business.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ItemMissionSignInBinding extends ViewDataBinding {
    @NonNull
    public final com.elnenex.sandbox.business.mission.view.CustomMissionSignInView customView;

    protected ItemMissionSignInBinding(Object _bindingComponent, View _root, int _localFieldCount, com.elnenex.sandbox.business.mission.view.CustomMissionSignInView customView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.customView = customView;
    }
}
