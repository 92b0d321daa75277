/*
 * Builds the home screen from three parts: a ViewPager whose adapter creates the fragments named
 * in TAB_FRAGMENTS through the fragment factory, a TabLayout bound to it with custom tab views,
 * and an options menu built from MENU_TITLES. Each page change, and the first page at start, posts
 * a sticky TabChangeEvent on the default EventBus. Menu clicks and the start-up tip dialogs both
 * go through open, so a tip's button does the same as the menu entry whose id it names.
 */
package com.elnenex.sandbox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.ad.AdManager;
import com.elnenex.sandbox.model.TutorialModel;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.ui.event.TabChangeEvent;
import com.elnenex.sandbox.util.UriRouter;
import com.elnenex.sandbox.widget.X8Dialog;
import com.google.android.material.tabs.TabLayout;
import com.sankuai.waimai.router.Router;

import org.greenrobot.eventbus.EventBus;

/**
 * The main screen: a pager of the tab fragments under a tab bar. The fragments are made by class
 * name; a tab whose fragment class is not in the app stays empty. Its bar's menu opens the screens
 * that no tab holds; at start it shows the feature guide and the VIP tip when there are any.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Indexed by pager position. TAB_TITLES must keep the same length and order, because the title
     * loop calls getTabAt for every title and a title without a page would get a null tab.
     */
    private static final String[] TAB_FRAGMENTS = {
            "com.elnenex.sandbox.ui.main.DiscoveryFragment",
            "com.elnenex.sandbox.ui.task.TaskFragment"};
    private static final int[] TAB_TITLES = {R.string.main_tab_discovery, R.string.main_tab_task};
    /** The menu's entries; each item's id is its index here. */
    private static final int[] MENU_TITLES = {R.string.all_app_title, R.string.vm_hide_title,
            R.string.business_mission_center, R.string.main_menu_vip, R.string.tutorial_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ViewPager pager = findViewById(R.id.view_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab's fragment reaches
        // resumed; the others stop at started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                try {
                    // If instantiation fails, a blank Fragment is returned, so the page count
                    // still matches getCount.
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
                // Sticky, so a subscriber that registers after the switch still receives the
                // latest event.
                EventBus.getDefault().postSticky(new TabChangeEvent());
            }
        });
        // onPageSelected does not fire for the first tab
        EventBus.getDefault().postSticky(new TabChangeEvent());
        TabLayout tabs = findViewById(R.id.tab);
        tabs.setupWithViewPager(pager);
        // Runs after setupWithViewPager, which has already created one tab per page, and sets the
        // custom views on those tabs.
        for (int i = 0; i < TAB_TITLES.length; i++) {
            View tab = LayoutInflater.from(this).inflate(R.layout.main_tab_item, tabs, false);
            ((TextView) tab.findViewById(R.id.text)).setText(TAB_TITLES[i]);
            tabs.getTabAt(i).setCustomView(tab);
        }
        // Only on a fresh start; after a rotation or a restore, the tips are not shown again.
        if (savedInstanceState == null) {
            // The feature guide's button opens menu entry 4 (the tutorial), and the VIP tip's
            // button opens entry 3 (the pay center).
            showTip(TutorialModel.getInstance().getFeatureGuideText(), R.string.tutorial_title, 4);
            showTip(TutorialModel.getInstance().getVipTipMessage(), R.string.dialog_button_upgrade_vip, 3);
        }
    }

    /** A non-empty message in a dialog whose button opens the menu's entry of that id. */
    private void showTip(String message, int button, int menuId) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        X8Dialog dialog = new X8Dialog(this);
        dialog.setMessage(message);
        // The dialog is dismissed first, then the action of the menu entry runs.
        dialog.setRightButton(button, v -> {
            dialog.dismiss();
            open(menuId);
        });
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU_TITLES.length; i++) {
            // The item id equals the array index that open switches on, so reordering MENU_TITLES
            // requires changing open to match.
            menu.add(Menu.NONE, i, i, MENU_TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each display of the menu. findItem(3) relies on the VIP entry staying at
        // index 3, and the title switches to its new-marked form while TutorialModel says a VIP
        // prompt is due.
        menu.findItem(3).setTitle(TutorialModel.getInstance().shouldShowVipPrompt() ? R.string.main_menu_vip_new : R.string.main_menu_vip);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids that open does not handle return false and fall through to the superclass.
        return open(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    private boolean open(int menuId) {
        switch (menuId) {
            case 0:
                // Entry 0 calls postPhoneApps on the model before opening the all-apps screen.
                X8DataModel.getInstance(this).postPhoneApps();
                startActivity(new Intent(this, AllAppActivity.class));
                return true;
            case 1:
                startActivity(new Intent(this, VMHideManageActivity.class));
                return true;
            case 2:
                Router.startUri(this, "x8zs://page/mission_center");
                return true;
            case 3:
                AdManager.getInstance().startPayCenter(this, "MainMenu", 0);
                return true;
            case 4:
                UriRouter.openUri(this, "x8zs://tutorial", "MainMenu");
                return true;
            default:
                return false;
        }
    }
}
