/*
 * Builds one sign-in day cell by inflating its layout into this FrameLayout and restyling it on
 * each bindSignIn call, depending on whether the day's icon state is selected.
 */
package com.elnenex.sandbox.business.mission.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.elnenex.sandbox.business.R;
import com.elnenex.sandbox.business.databinding.ViewMissionSignInBinding;
import com.elnenex.sandbox.business.mission.view.icon.IconState;

public class CustomMissionSignInView extends FrameLayout {

    /**
     * Field initializers run after the FrameLayout constructor, so getContext() is already set
     * here; the layout is inflated without a parent and added as the only child in the
     * constructor.
     */
    private ViewMissionSignInBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.view_mission_sign_in, null, false);

    public CustomMissionSignInView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomMissionSignInView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(binding.getRoot());
    }

    public void bindSignIn(IconState icon, String title, String award_num){

        binding.ivSignInIcon.setImageResource(icon.getIconRes());
        // A selected day gets the border and the selected overlay, and its bottom award text is
        // hidden; other days get the layout's look back, as a row may be recycled from today.
        if(icon.isSelected()){
            // The selected title is fully opaque; the other branch uses the same colour with alpha
            // 0x80, about half opacity.
            binding.tvSignInTitle.setTextColor(0xFF2B2318);
            binding.tvSignInTitle.setText(title);
            binding.llySignIn.setBackgroundResource(R.drawable.mission_shape_sign_in_border);
            binding.flySignInSelected.setVisibility(View.VISIBLE);
            binding.tvSignInBottom.setVisibility(View.GONE);
        }else{
            binding.tvSignInTitle.setTextColor(0x802B2318);
            binding.tvSignInTitle.setText(title);
            // The award count gets a plus sign, so "10" reads "+10".
            binding.tvSignInBottom.setText("+"+award_num);
            binding.llySignIn.setBackgroundColor(0xFFF7F2E6);
            binding.flySignInSelected.setVisibility(View.GONE);
            binding.tvSignInBottom.setVisibility(View.VISIBLE);
        }
    }
}
