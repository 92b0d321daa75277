/*
 * Lists the launchable apps from the latest AppListResult and writes the root flag back one app at
 * a time. The list arrives as a sticky EventBus event, so registering delivers the current list at
 * once, and each later event replaces the adapter's contents. Every row is a PermissionItemView
 * with its hide and ball controls hidden. Its change callback lands in onControlChange, which
 * edits the shared AppInfo and saves only that entry.
 */
package com.elnenex.sandbox.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.ui.view.PermissionItemView;
import com.elnenex.sandbox.vm.VMEngine;
import com.elnenex.sandbox.vm.message.AppListResult;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the VM's launchable apps with a root switch each; a change is saved with saveAppInfos.
 */
public class VMRootManageActivity extends AppCompatActivity implements PermissionItemView.ControlChangeListener {
    private ArrayAdapter<VMEngine.AppInfo> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vm_app_list);
        ListView listView = findViewById(R.id.vm_app_list);
        listView.setEmptyView(findViewById(R.id.vm_app_list_empty));
        // Resource id 0 because getView builds its rows itself.
        mAdapter = new ArrayAdapter<VMEngine.AppInfo>(this, 0) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row keeps its listener and hidden controls and is only rebound; setup
                // happens once, when the row is created.
                PermissionItemView item = (PermissionItemView) view;
                if (item == null) {
                    item = new PermissionItemView(VMRootManageActivity.this);
                    item.hideHideCheck();
                    item.hideBallCheck();
                    item.setOnControlChangeListener(VMRootManageActivity.this);
                }
                VMEngine.AppInfo app = getItem(position);
                // Only the root switch shows app state; the other flags are passed as false
                // because their controls are hidden.
                item.bind(app, false, app.root, false, false);
                return item;
            }
        };
        listView.setAdapter(mAdapter);
        // Registered after the adapter exists, because the sticky event is delivered during
        // register and onAppListEvent writes into mAdapter.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAppListEvent(AppListResult appListResult) {
        // ArrayAdapter notifies the list on clear and add by default, so the rows refresh without
        // another call.
        mAdapter.clear();
        for (VMEngine.AppInfo app : appListResult.apps) {
            // Apps without a launcher entry are left out.
            if (app.launcherable) {
                mAdapter.add(app);
            }
        }
    }

    @Override
    public void onControlChange(VMEngine.AppInfo app, boolean checkedRoot, boolean checkedHide, boolean checkedBall) {
        // Edits the same AppInfo object the adapter holds, so a later redraw shows the new state
        // without reloading the list.
        app.root = checkedRoot;
        VMEngine.getInstance().saveAppInfos(Collections.singletonList(app));
    }
}
