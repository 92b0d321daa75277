/*
 * Abstract binding for a daily mission row: it exposes the button TextView and holds the
 * MissionDailyBean that the subclass's setBean stores and later renders.
 */
package com.elnenex.sandbox.business.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ItemMissionDailyBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView itemTvDiaryBtn;

    /**
     * Bean from the last setBean call, read by the subclass on each rebind; it may be null.
     */
    @Bindable
    protected com.elnenex.sandbox.business.mission.bean.MissionDailyBean mBean;

    protected ItemMissionDailyBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView itemTvDiaryBtn) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemTvDiaryBtn = itemTvDiaryBtn;
    }

    public abstract void setBean(@Nullable com.elnenex.sandbox.business.mission.bean.MissionDailyBean bean);
}
