/*
 * Tests MissionDailyAdapter rows built from mission JSON. bindRow parses the JSON into a
 * MissionDailyBean, lays out a one-row RecyclerView so the adapter creates and binds the row, and
 * returns the row's data binding. The first test checks the bound texts and the button's text and
 * enabled state. The second registers one app page for a URI prefix and sets up the Router with
 * the app's scheme and host. It then checks that the button starts the matching page and that a
 * URI no page takes starts nothing.
 */
package com.elnenex.sandbox.business.mission;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PatternMatcher;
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
import com.sankuai.waimai.router.Router;
import com.sankuai.waimai.router.common.DefaultRootUriHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissionDailyAdapterTest {

    @Test
    public void missionRowIsBoundThroughTheMapperAndShowsItsBean() {
        ItemMissionDailyBinding binding = bindRow("{\"title\":\"Share the app\",\"desc\":\"Once a day\",\"award_num\":\"20\","
                + "\"button\":{\"text\":\"Done\",\"url\":\"x8zs://page/mission/share\",\"enable\":false}}");
        List<String> texts = new ArrayList<>();
        collectTexts(binding.getRoot(), texts);
        // The award is shown with a leading plus, so "20" in the JSON appears as "+20".
        assertTrue(texts.toString(), texts.containsAll(List.of("Share the app", "Once a day", "+20", "Done")));
        assertEquals("Done", binding.itemTvDiaryBtn.getText().toString());
        assertFalse(binding.itemTvDiaryBtn.isEnabled());
    }

    @Test
    public void missionButtonOpensItsUrlThroughTheRouter() {
        Context context = RuntimeEnvironment.getApplication();
        // The page exists only in Robolectric's package manager. Its filter takes VIEW intents
        // with the x8zs scheme, host "page" and paths starting with /mission/market, so the URL's
        // query does not stop the match.
        ComponentName page = new ComponentName(context.getPackageName(), "com.prirerix.MarketPage");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("x8zs");
        filter.addDataAuthority("page", null);
        filter.addDataPath("/mission/market", PatternMatcher.PATTERN_PREFIX);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(page);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(page, filter);
        // The Router must be set up before the click, since the button opens its URL through the
        // Router's root handler.
        Router.init(new DefaultRootUriHandler(context, "x8zs", "page"));

        ItemMissionDailyBinding binding = bindRow("{\"title\":\"Rate us\",\"button\":{\"text\":\"Go\","
                + "\"url\":\"x8zs://page/mission/market?duration=8\",\"enable\":true}}");
        binding.itemTvDiaryBtn.performClick();
        Intent started = shadowOf((Application) context).getNextStartedActivity();
        assertEquals("x8zs://page/mission/market?duration=8", started.getDataString());
        // The started intent is tied to the app's package, where the matched page is registered.
        assertEquals(context.getPackageName(), started.getPackage());

        // a URI of the app's scheme that no page of the app takes opens nothing
        bindRow("{\"button\":{\"url\":\"x8zs://page/nowhere\",\"enable\":true}}").itemTvDiaryBtn.performClick();
        assertNull(shadowOf((Application) context).getNextStartedActivity());
    }

    private static ItemMissionDailyBinding bindRow(String json) {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        MissionDailyBean bean = new Gson().fromJson(json, MissionDailyBean.class);
        List<MissionDailyBean> missions = new ArrayList<>();
        missions.add(bean);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new MissionDailyAdapter(missions));
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create and bind
        // its first row now instead of waiting for a real layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        // The row was inflated through data binding, so getBinding finds its binding on the row
        // view; executePendingBindings applies the bean's values at once instead of on the next
        // frame.
        ItemMissionDailyBinding binding = DataBindingUtil.getBinding(list.getChildAt(0));
        binding.executePendingBindings();
        return binding;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Unlike MissionCenterTest.texts, this takes every TextView whether shown or not, because
        // the list is never attached to a window.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
