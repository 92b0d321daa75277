package com.elnenex.sandbox.ui;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.ui.event.TabChangeEvent;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsItsTabsAndPostsTheTabChange() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.main_tab_discovery), ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.text)).getText().toString());
        assertEquals(main.getString(R.string.main_tab_task), ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.text)).getText().toString());
        assertNull(EventBus.getDefault().getStickyEvent(TabChangeEvent.class));

        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertNotNull(EventBus.getDefault().getStickyEvent(TabChangeEvent.class));
    }
}
