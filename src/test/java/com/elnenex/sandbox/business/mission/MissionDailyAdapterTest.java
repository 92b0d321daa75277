package com.elnenex.sandbox.business.mission;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.business.databinding.ItemMissionDailyBinding;
import com.elnenex.sandbox.business.mission.adapter.MissionDailyAdapter;
import com.elnenex.sandbox.business.mission.bean.MissionDailyBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MissionDailyAdapterTest {

    @Test
    public void missionRowIsBoundThroughTheMapperAndShowsItsBean() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        MissionDailyBean bean = new Gson().fromJson("{\"title\":\"Share the app\",\"desc\":\"Once a day\",\"award_num\":\"20\","
                + "\"button\":{\"text\":\"Done\",\"url\":\"x8zs://page/mission/share\",\"enable\":false}}", MissionDailyBean.class);
        List<MissionDailyBean> missions = new ArrayList<>();
        missions.add(bean);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new MissionDailyAdapter(missions));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        ItemMissionDailyBinding binding = DataBindingUtil.getBinding(list.getChildAt(0));
        binding.executePendingBindings();
        List<String> texts = new ArrayList<>();
        collectTexts(binding.getRoot(), texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("Share the app", "Once a day", "+20", "Done")));
        assertEquals("Done", binding.itemTvDiaryBtn.getText().toString());
        assertFalse(binding.itemTvDiaryBtn.isEnabled());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
