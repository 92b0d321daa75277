/*
 * Abstract binding for a mission group row: it exposes the group's RecyclerView and holds the
 * MissionGroupBean that the subclass's setBean stores and renders.
 */
package com.elnenex.sandbox.business.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ItemMissionGroupBinding extends ViewDataBinding {
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    /**
     * Bean from the last setBean call, which the subclass reads for the title on each rebind; it
     * may be null.
     */
    @Bindable
    protected com.elnenex.sandbox.business.mission.bean.MissionGroupBean mBean;

    protected ItemMissionGroupBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.recyclerview.widget.RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

    public abstract void setBean(@Nullable com.elnenex.sandbox.business.mission.bean.MissionGroupBean bean);
}
