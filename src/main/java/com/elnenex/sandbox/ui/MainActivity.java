package com.elnenex.sandbox.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.ui.event.TabChangeEvent;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * The main screen: a pager of the tab fragments under a tab bar. The fragments are made by class
 * name; a tab whose fragment class is not in the app stays empty.
 */
public class MainActivity extends AppCompatActivity {
    private static final String[] TAB_FRAGMENTS = {
            "com.elnenex.sandbox.ui.main.DiscoveryFragment",
            "com.elnenex.sandbox.ui.task.TaskFragment"};
    private static final int[] TAB_TITLES = {R.string.main_tab_discovery, R.string.main_tab_task};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                try {
                    return getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), TAB_FRAGMENTS[position]);
                } catch (Fragment.InstantiationException e) {
                    return new Fragment();
                }
            }

            @Override
            public int getCount() {
                return TAB_FRAGMENTS.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                EventBus.getDefault().postSticky(new TabChangeEvent());
            }
        });
        TabLayout tabs = findViewById(R.id.tab);
        tabs.setupWithViewPager(pager);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            View tab = LayoutInflater.from(this).inflate(R.layout.main_tab_item, tabs, false);
            ((TextView) tab.findViewById(R.id.text)).setText(TAB_TITLES[i]);
            tabs.getTabAt(i).setCustomView(tab);
        }
    }
}
