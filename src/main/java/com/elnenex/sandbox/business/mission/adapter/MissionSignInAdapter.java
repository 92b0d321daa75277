/*
 * Draws each day of the sign-in strip as a CustomMissionSignInView, choosing the icon set from the
 * day's position and the icon variant from its state.
 */
package com.elnenex.sandbox.business.mission.adapter;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elnenex.sandbox.business.R;
import com.elnenex.sandbox.business.databinding.ItemMissionSignInBinding;
import com.elnenex.sandbox.business.mission.bean.MissionDailySignInBean;
import com.elnenex.sandbox.business.mission.view.icon.IconState;
import com.elnenex.sandbox.business.mission.view.icon.source.BagIconSource;
import com.elnenex.sandbox.business.mission.view.icon.source.BasicIconSource;
import com.elnenex.sandbox.business.mission.view.icon.source.SpecialIconSource;

public class MissionSignInAdapter extends BaseQuickAdapter<MissionDailySignInBean, BaseViewHolder> {

    public MissionSignInAdapter() {
        super(R.layout.item_mission_sign_in);
    }

    @Override
    public void onItemViewHolderCreated(@NonNull BaseViewHolder viewHolder, int viewType) {
        DataBindingUtil.bind(viewHolder.itemView);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, MissionDailySignInBean item) {
        ItemMissionSignInBinding binding = (ItemMissionSignInBinding) helper.getBinding();
        if(item != null && binding != null){
            // week is the 1-based position set by MissionCenterAdapter. Days 1, 2, 4 and 6 use the
            // basic icons, days 3 and 5 use the bag icons, and day 7 uses the special icons. A
            // week outside 1 to 7, such as an eighth record, matches no case, and the view keeps
            // whatever it showed before.
            switch (item.week){
                case 1:
                case 2:
                case 4:
                case 6:
                    // IconState.create turns the bean's state number into today, available or
                    // unavailable, and each of these picks one of the source's three icons.
                    binding.customView.bindSignIn(IconState.create(item.getIconState(), new BasicIconSource()), item.title, item.award_num);
                    break;
                case 3:
                case 5:
                    binding.customView.bindSignIn(IconState.create(item.getIconState(), new BagIconSource()), item.title, item.award_num);
                    break;
                case 7:
                    binding.customView.bindSignIn(IconState.create(item.getIconState(), new SpecialIconSource()), item.title, item.award_num);
                    break;

            }
        }
    }

}
