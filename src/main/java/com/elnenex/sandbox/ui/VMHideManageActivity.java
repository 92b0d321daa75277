/*
 * Shows apps from a sticky app-list event as rows of PermissionItemView, each with a hide check
 * the user can flip. Registering on EventBus in onCreate brings in the last AppListResult, which
 * onAppListEvent filters into mAppList before telling the adapter to redraw. The activity is every
 * row's pre-check callback and change listener: onPreCheck routes the user's action through
 * AdManagerEx, and onControlChange writes the new hide flag and saves that one app through
 * VMEngine. mAppList is shared between the event handler and the adapter, and both run on the main
 * thread.
 */
package com.elnenex.sandbox.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.ad.AdManagerEx;
import com.elnenex.sandbox.ad.AdResultCallback;
import com.elnenex.sandbox.ui.view.PermissionItemView;
import com.elnenex.sandbox.util.ToastUtils;
import com.elnenex.sandbox.vm.VMEngine;
import com.elnenex.sandbox.vm.message.AppListResult;
import com.elnenex.sandbox.widget.SimpleEmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the apps that are enabled and lets each one be hidden or unhidden. The root and ball
 * checks are turned off on every row.
 */
public class VMHideManageActivity extends AppCompatActivity implements
        PermissionItemView.PreCheckCallback, PermissionItemView.ControlChangeListener {
    private Toolbar mToolbar;

    /**
     * Cleared and refilled in place by onAppListEvent rather than replaced, so the adapter always
     * reads the current contents.
     */
    private List<VMEngine.AppInfo> mAppList = new ArrayList<>();
    private ListView mListView;
    private AppListAdapter mAdapter;
    private SimpleEmptyView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vm_hide_manage);

        mToolbar = (Toolbar) findViewById(R.id.vm_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.vm_hide_title);

        mListView = (ListView) findViewById(R.id.vm_app_list);
        mAdapter = new AppListAdapter();
        mListView.setAdapter(mAdapter);
        mEmptyView = (SimpleEmptyView) findViewById(R.id.vm_app_list_empty);

        // Kept last because a sticky event can be delivered on the main thread during this call,
        // and the handler needs mAdapter and mEmptyView already set.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up closes the page directly, with no extra step before finishing.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes setTitle(R.string.vm_hide_title) from onCreate as well, so setSupportActionBar must
     * already have installed the toolbar.
     */
    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Sticky, so the last posted list is delivered as soon as onCreate registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAppListEvent(AppListResult appListResult) {
        List<VMEngine.AppInfo> appInfos = appListResult.apps;
        // A null or empty event leaves the current list as it is. Only enabled apps are kept.
        if (appInfos != null && !appInfos.isEmpty()) {
            mEmptyView.setVisibility(View.INVISIBLE);
            mAppList.clear();
            for (VMEngine.AppInfo app : appInfos) {
                if (app.launcherable) {
                    mAppList.add(app);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
        // Runs even when the event had apps, because all of them may have been disabled.
        if (mAppList.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.showEmpty(R.string.vm_app_list_empty, false, 0, null);
        }
    }

    @Override
    public boolean onPreCheck(final VMEngine.AppInfo app, final CheckBox checkBox) {
        // The action is named from the box's current state, so a checked box, meaning a hidden
        // app, reports "unhide_app".
        String action = checkBox.isChecked() ? "unhide_app" : "hide_app";
        // Whatever onCommonUserOp returns is handed back to the row unchanged.
        return AdManagerEx.getInstance().onCommonUserOp(action, new AdResultCallback() {
            @Override
            public void onAdPlayStart() {

            }

            @Override
            public void onAdPlayResult(int result) {
                // Results 0, 2 and 5 leave the box as it is and show the retry toast. Any other
                // result, for example 1, flips the box here.
                if (result != 2 && result != 0 && result != 5) {
                    checkBox.toggle();
                } else {
                    ToastUtils.showResToast(VMHideManageActivity.this, R.string.notif_failed_with_retry_msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onControlChange(VMEngine.AppInfo app, boolean checkedRoot, boolean checkedHide, boolean checkedBall) {
        // Only the hide flag is taken from the row. The root and ball values are ignored, since
        // those checks are hidden on every row.
        app.hide = checkedHide;
        // A one-element list is built because saveAppInfos takes a list. Only the changed app is
        // saved.
        List<VMEngine.AppInfo> apps = new ArrayList<>();
        apps.add(app);
        VMEngine.getInstance().saveAppInfos(apps);
    }

    private class AppListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAppList != null ? mAppList.size() : 0;
        }

        @Override
        public VMEngine.AppInfo getItem(int position) {
            // Expects a position from 0 to getCount() - 1.
            return mAppList.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id, so ids are not stable across list changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            PermissionItemView item = null;
            // Listeners and hidden checks are set only when a row is created. Recycled rows keep
            // them and are only rebound.
            if (view == null) {
                view = item = new PermissionItemView(VMHideManageActivity.this);
                item.hideBallCheck();
                item.hideRootCheck();
                item.setPreCheckCallback(VMHideManageActivity.this);
                item.setOnControlChangeListener(VMHideManageActivity.this);
            } else {
                item = (PermissionItemView) view;
            }
            VMEngine.AppInfo appInfo = getItem(i);
            // Only the hide state comes from the app. Every other flag is bound as false.
            item.bind(appInfo, false, false, appInfo.hide, false);
            return view;
        }
    }
}
