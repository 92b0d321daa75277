/*
 * Hosts three hot-list pages in a ViewPager; the pager adapter creates WeeklyListFragment,
 * MonthlyListFragment and QuarterlyListFragment. The tabs use custom views and show the selected
 * tab by text color, not by an indicator. A page change moves the selected tab, and a tab
 * selection moves the page. The "index" intent extra picks the starting page.
 */
package com.elnenex.sandbox.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.widget.TabLayoutOnPageChangeListener;

/**
 * 热门应用排行榜
 */
public class HotListActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Activity.setTitle(int) passes its text to this override, so the title goes to the support
     * action bar. Calling it before setSupportActionBar would fail.
     */
    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hot_list);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.hot_list_title);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        HotListPagerAdapter pagerAdapter = new HotListPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.tab);
        mTabLayout.setupWithViewPager(mViewPager);
        // setupWithViewPager adds tabs from the adapter. They are removed so that only the
        // custom-view tabs added below remain.
        mTabLayout.removeAllTabs();

        mViewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(mTabLayout));
        // The indicator is hidden. Tab text color alone marks the selection.
        mTabLayout.setSelectedTabIndicatorHeight(0);
        mTabLayout.setSelectedTabIndicatorColor(0);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager and colors the tab label blue. Unselected tabs go back to gray.
                mViewPager.setCurrentItem(tab.getPosition());
                TextView label = (TextView) tab.getCustomView().findViewById(R.id.text);
                label.setTextColor(0xff00a9f2);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView label = (TextView) tab.getCustomView().findViewById(R.id.text);
                label.setTextColor(0xff545454);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        LayoutInflater tabInflater = LayoutInflater.from(this);
        View tab = tabInflater.inflate(R.layout.main_tab_item, mTabLayout, false);
        ((TextView) tab.findViewById(R.id.text)).setText(R.string.hot_list_tab1);
        // Adding the first tab as selected fires onTabSelected, so the listener must be set before
        // this line for the first label to turn blue.
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tab), true);

        tab = tabInflater.inflate(R.layout.main_tab_item, mTabLayout, false);
        ((TextView) tab.findViewById(R.id.text)).setText(R.string.hot_list_tab2);
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tab), false);

        tab = tabInflater.inflate(R.layout.main_tab_item, mTabLayout, false);
        ((TextView) tab.findViewById(R.id.text)).setText(R.string.hot_list_tab3);
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(tab), false);

        // Defaults to page 0. Values outside 0 to 2 are not checked here.
        int index = getIntent().getIntExtra("index", 0);
        mViewPager.setCurrentItem(index);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages 0, 1 and 2 each get a new fragment of a different period. getCount keeps positions
     * inside that range.
     */
    private class HotListPagerAdapter extends FragmentPagerAdapter {

        public HotListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new WeeklyListFragment();
            } else if (position == 1) {
                return new MonthlyListFragment();
            } else if (position == 2) {
                return new QuarterlyListFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
