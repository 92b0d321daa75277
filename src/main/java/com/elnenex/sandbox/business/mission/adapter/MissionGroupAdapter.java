/*
 * Binds each group row through data binding and gives it a nested list of that group's missions.
 */
package com.elnenex.sandbox.business.mission.adapter;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elnenex.sandbox.business.R;
import com.elnenex.sandbox.business.databinding.ItemMissionGroupBinding;
import com.elnenex.sandbox.business.mission.bean.MissionGroupBean;

import java.util.List;

/**
 * Lists the mission groups, each titled, with its missions nested below.
 */
public class MissionGroupAdapter extends BaseQuickAdapter<MissionGroupBean, BaseViewHolder> {

    public MissionGroupAdapter(List<MissionGroupBean> data) {
        super(R.layout.item_mission_group, data);
    }

    @Override
    public void onItemViewHolderCreated(@NonNull BaseViewHolder holder, int viewType) {
        // Binding the item view once, when it is created, lets convert fetch the binding from the
        // holder instead of inflating again.
        DataBindingUtil.bind(holder.itemView);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MissionGroupBean item) {
        ItemMissionGroupBinding binding = (ItemMissionGroupBinding) helper.getBinding();
        // A null item or a row without a binding is left as it was last bound.
        if (item != null && binding != null) {
            binding.setBean(item);
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Each bind sets a fresh layout manager and a new MissionDailyAdapter over the group's
            // missions.
            binding.recyclerView.setAdapter(new MissionDailyAdapter(item.missions));
        }
    }
}
