/*
 * Binds the mission center list, which holds two row kinds chosen by MissionCenter.getItemType: a
 * header row with gold stats and a daily sign-in strip, and a group row with a nested vertical
 * list of mission groups. Each row's data binding is attached when its holder is created and read
 * back in convert. On the header path, each sign-in record gets a date state and a 1-based
 * position before the records go to MissionSignInAdapter, which reads that position to pick its
 * icons.
 */
package com.elnenex.sandbox.business.mission.adapter;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elnenex.sandbox.business.R;
import com.elnenex.sandbox.business.databinding.ItemMissionHeaderBinding;
import com.elnenex.sandbox.business.databinding.LayoutRecyclerviewBinding;
import com.elnenex.sandbox.business.mission.bean.MissionCenter;
import com.elnenex.sandbox.business.mission.bean.MissionDailySignInBean;
import com.elnenex.sandbox.business.mission.bean.MissionDailySignInGroupBean;
import com.elnenex.sandbox.business.mission.bean.MissionGoldBean;

public class MissionCenterAdapter extends BaseMultiItemQuickAdapter<MissionCenter, BaseViewHolder> {

    public MissionCenterAdapter() {
        addItemType(MissionCenter.TYPE_HEADER, R.layout.item_mission_header);
        addItemType(MissionCenter.TYPE_GROUP, R.layout.layout_recyclerview);
    }

    @Override
    public void onItemViewHolderCreated(@NonNull BaseViewHolder viewHolder, int viewType) {
        // Attaches the data binding that holder.getBinding() returns in convert and bindData; both
        // skip the row when that comes back null.
        DataBindingUtil.bind(viewHolder.itemView);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, MissionCenter missionCenter) {
        switch (missionCenter.getItemType()) {
            case MissionCenter.TYPE_HEADER:
                bindData(holder, missionCenter.getSignIn(), missionCenter.getGoldStat());
                break;
            case MissionCenter.TYPE_GROUP:
                LayoutRecyclerviewBinding binding = (LayoutRecyclerviewBinding) holder.getBinding();
                if(binding != null){
                    // A new layout manager and MissionGroupAdapter are set on each bind, so a
                    // recycled group row shows the groups of the item now bound.
                    binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    binding.recyclerView.setAdapter(new MissionGroupAdapter(missionCenter.getGroups()));
                }
                break;
        }
    }

    private void bindData(BaseViewHolder holder, MissionDailySignInGroupBean group, MissionGoldBean goldBean) {
        ItemMissionHeaderBinding binding = (ItemMissionHeaderBinding) holder.getBinding();
        // If the sign-in group or its records are missing, nothing in the header is bound, gold
        // stats included.
        if (binding != null && group != null && group.records != null) {
            binding.setBean(goldBean);
            binding.tvDailyDay.setText(group.totalDay);

            // Days before the current day get state 0, the current day 1, days after it 2
            boolean isFindCurrentDay = false;
            for (int i = 0; i < group.records.size(); i++) {
                // The records are changed in place. Worked case: with seven records and the third
                // flagged as current, the states come out 0,0,1,2,2,2,2; if none is flagged, all
                // stay 0.
                if(group.records.get(i).is_current_day){
                    isFindCurrentDay = true;
                    group.records.get(i).dateState = 1;
                }else{
                    group.records.get(i).dateState = isFindCurrentDay ? 2 : 0;
                }
                // 1-based day position that MissionSignInAdapter switches on, so the seventh
                // record gets 7.
                group.records.get(i).week = i+1;
            }

            BaseQuickAdapter<MissionDailySignInBean, BaseViewHolder> signInAdapter = new MissionSignInAdapter();
            signInAdapter.setNewInstance(group.records);
            // The span count equals the record count, so every day sits in a single row, one per
            // column.
            binding.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(group.records.size(), StaggeredGridLayoutManager.VERTICAL));
            binding.recyclerView.setAdapter(signInAdapter);
            binding.tvExchange.setOnClickListener(v -> {
                com.sankuai.waimai.router.Router.startUri(v.getContext(), "x8zs://page/exchange_center");
            });
        }
    }
}
