/*
 * Abstract binding for the mission header: it exposes a RecyclerView and two TextViews for callers
 * to drive directly, and holds the MissionGoldBean that the subclass's setBean stores and renders.
 */
package com.elnenex.sandbox.business.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ItemMissionHeaderBinding extends ViewDataBinding {
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    @NonNull
    public final android.widget.TextView tvDailyDay;

    @NonNull
    public final android.widget.TextView tvExchange;

    /**
     * Bean from the last setBean call; the subclass reads its coin and today_coin on each rebind,
     * and it may be null.
     */
    @Bindable
    protected com.elnenex.sandbox.business.mission.bean.MissionGoldBean mBean;

    /**
     * A subclass must pass the views in this order; tvDailyDay and tvExchange share a type, so
     * swapping them would compile yet bind the wrong views.
     */
    protected ItemMissionHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.recyclerview.widget.RecyclerView recyclerView, android.widget.TextView tvDailyDay, android.widget.TextView tvExchange) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.tvDailyDay = tvDailyDay;
        this.tvExchange = tvExchange;
    }

    public abstract void setBean(@Nullable com.elnenex.sandbox.business.mission.bean.MissionGoldBean bean);
}
