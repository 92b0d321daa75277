/*
 * Shows a list of daily missions, binding each MissionDailyBean to its row and making the row's
 * button open the bean's router URL when tapped.
 */
package com.elnenex.sandbox.business.mission.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elnenex.sandbox.business.R;
import com.elnenex.sandbox.business.databinding.ItemMissionDailyBinding;
import com.elnenex.sandbox.business.mission.bean.MissionDailyBean;

import java.util.List;

public class MissionDailyAdapter extends BaseQuickAdapter<MissionDailyBean, BaseViewHolder> {

    public MissionDailyAdapter(List<MissionDailyBean> data) {
        super(R.layout.item_mission_daily, data);
    }

    @Override
    public void onItemViewHolderCreated(@NonNull BaseViewHolder holder, int viewType) {
        // Attaches the binding that convert reads back through getBinding(); without it, convert
        // binds nothing.
        DataBindingUtil.bind(holder.itemView);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MissionDailyBean item) {
        ItemMissionDailyBinding binding = (ItemMissionDailyBinding) helper.getBinding();
        if(item != null && binding != null) {
            TextView textView = helper.getView(R.id.item_tv_diary_btn);
            binding.setBean(item);
            // enable() on the bean decides whether the button reacts to taps.
            textView.setEnabled(item.enable());
            textView.setOnClickListener(v -> {
                // Taps do nothing when the bean has no button or its url is null or empty.
                if(item.button != null && !TextUtils.isEmpty(item.button.url)){
                    com.sankuai.waimai.router.Router.startUri(v.getContext(), item.button.url);
                }
            });
        }
    }
}
