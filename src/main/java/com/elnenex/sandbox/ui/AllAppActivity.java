/*
 * Lists every app carried by the latest AppList event. A loading placeholder shows until that
 * event arrives, and an empty message shows if the event holds no apps. onCreate connects the
 * ListView to an adapter backed by mAppList and then registers with EventBus. The sticky
 * subscription copies the event's apps into mAppList and refreshes the adapter. onDestroy
 * unregisters and calls destroy() on the rows still attached to the list.
 */
package com.elnenex.sandbox.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.model.apps.AppList;
import com.elnenex.sandbox.ui.view.AppItemView;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.widget.SimpleEmptyView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllAppActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The adapter reads this same list. It is refilled in place rather than replaced, so the
     * adapter never holds a stale reference.
     */
    private List<X8DataModel.AppDataModel> mAppList = new ArrayList<>();
    private SimpleEmptyView mEmptyView;
    private ListView mListView;
    private AppListAdapter mAppAdapter;
    private Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_app);
        mEmptyView = findViewById(R.id.empty);
        mListView = findViewById(R.id.list);
        mAppAdapter = new AppListAdapter();
        mListView.setAdapter(mAppAdapter);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.all_app_title);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.showLoading();
        // Registration comes last because a sticky AppList that was already posted is delivered at
        // once, and onAppList needs the adapter and the empty view to be ready.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread, so it may touch views. Because the subscription is sticky, a list
     * posted before this screen opened still reaches it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAppList(AppList appList) {
        // A null apps field leaves the previous contents in place. The check below still runs, so
        // if the first event has null apps, the empty message is shown.
        if (appList.apps != null) {
            mAppList.clear();
            mAppList.addAll(appList.apps);
            mAppAdapter.notifyDataSetChanged();
        }
        if (mAppList.size() > 0) {
            mEmptyView.setVisibility(View.INVISIBLE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.showMessage(R.string.empty_msg_home_none, false, 0, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only rows currently attached as children of the ListView are reached by this loop.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view = mListView.getChildAt(i);
            if (view instanceof AppItemView) {
                ((AppItemView) view).destroy();
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        // Starts the add-app flow through MiscHelper, passing 100 as the request code.
        MiscHelper.startAddApp(this, 100);
    }

    private class AppListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAppList != null ? mAppList.size() : 0;
        }

        @Override
        public X8DataModel.AppDataModel getItem(int position) {
            return mAppList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they do not stay the same for an app after the list
            // is refilled.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppItemView itemView;
            if (convertView == null) {
                itemView = new AppItemView(AllAppActivity.this);
            } else {
                // The cast holds because the adapter declares a single view type and only ever
                // creates AppItemView rows.
                itemView = (AppItemView) convertView;
            }
            itemView.setAppData(getItem(position));
            return itemView;
        }
    }
}
