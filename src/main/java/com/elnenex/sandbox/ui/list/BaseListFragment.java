/*
 * Shows one hot list, chosen by X8DataModel.HotType, as a ListView of app cards, ranked app rows
 * and search-keyword rows. requestData stores the type, shows the loading state and asks
 * X8DataModel for the list, with this fragment as the listener. onHotList rebuilds mAppList and
 * refreshes the adapter, which maps each item's type to one of three recyclable row views.
 * requestData and onHotList use views created in onCreateView, so they depend on it having run
 * first. Row taps open the app detail or the search screen.
 */
package com.elnenex.sandbox.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.ui.AppDetailActivity;
import com.elnenex.sandbox.ui.search.SearchActivity;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.util.UriRouter;
import com.elnenex.sandbox.widget.SimpleEmptyView;

import java.util.ArrayList;
import java.util.List;

public class BaseListFragment extends Fragment implements X8DataModel.HotListListener, AdapterView.OnItemClickListener {
    private ListView mListView;
    private SimpleEmptyView mEmptyView;
    private AppListAdapter mAppAdapter;
    /**
     * Shared by the adapter and by onItemClick. Positions in the ListView index straight into this
     * list.
     */
    private List<ListItem> mAppList = new ArrayList<>();
    private X8DataModel.HotType mHotType;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_list, container, false);
        mEmptyView = (SimpleEmptyView) view.findViewById(R.id.empty);
        mListView = (ListView) view.findViewById(R.id.list);
        mAppAdapter = new AppListAdapter();
        mListView.setAdapter(mAppAdapter);
        mListView.setOnItemClickListener(this);
        return view;
    }

    /**
     * Releases only the row views currently attached to the list. Recycled views that are not
     * attached are not visited.
     */
    public void onDestroy() {
        super.onDestroy();
        for (int idx = 0; idx < mListView.getChildCount(); ++idx) {
            View childView = mListView.getChildAt(idx);
            if (childView instanceof AppCardView) {
                ((AppCardView) childView).onDestroy();
            } else if (childView instanceof RankItemView) {
                ((RankItemView) childView).release();
            }
        }
    }

    /**
     * The list is rebuilt even when error is non-zero. The empty view is hidden first and shown
     * again only for an error, with a retry button.
     */
    public void onHotList(int error, X8DataModel.HotType hotType, X8DataModel.HotListData hotListData) {
        mEmptyView.setVisibility(View.INVISIBLE);
        mAppList.clear();
        if (hotListData != null && hotListData.apps != null) {
            for (int idx = 0; idx < hotListData.apps.size(); ++idx) {
                ListItem listItem = new ListItem();
                // The first three apps become cards (type 0), matching the three rank badges in
                // AppCardView. Later apps become rank rows (type 1).
                if (idx < 3) {
                    listItem.type = 0;
                } else {
                    listItem.type = 1;
                }
                listItem.app = hotListData.apps.get(idx);
                mAppList.add(listItem);
            }
        }
        // Searches come after all apps, so their positions keep counting. With 10 apps, the first
        // search row shows the number "11".
        if (hotListData != null && hotListData.searches != null) {
            for (int idx = 0; idx < hotListData.searches.size(); ++idx) {
                ListItem listItem = new ListItem();
                listItem.type = 2;
                listItem.search = hotListData.searches.get(idx);
                mAppList.add(listItem);
            }
        }
        if (error != 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.showMessage(R.string.empty_msg_discovery, true, R.string.empty_btn_discovery, new View.OnClickListener() {
                public void onClick(View v) {
                    // Retries with the type stored by the last requestData call.
                    requestData(mHotType);
                }
            });
        }
        mAppAdapter.notifyDataSetChanged();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem listItem = mAppList.get(position);
        if (listItem.app != null) {
            String sourcePath = UriRouter.buildSourcePath(view);
            Intent intent = new Intent(getContext(), AppDetailActivity.class);
            intent.putExtra("app_id", listItem.app.discovery.appId);
            intent.putExtra("app_name", listItem.app.discovery.appName);
            intent.putExtra("from_source", sourcePath);
            startActivity(intent);
        } else if (listItem.search != null) {
            String sourcePath = UriRouter.buildSourcePath(view);
            Intent intent = new Intent(getContext(), SearchActivity.class);
            intent.putExtra("keyword", listItem.search.keyword);
            intent.putExtra("from_source", sourcePath);
            getContext().startActivity(intent);
        }
    }

    public void requestData(X8DataModel.HotType hotType) {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.showLoading();
        this.mHotType = hotType;
        // The device id from MiscHelper is passed along with the requested type. The result
        // arrives through onHotList.
        X8DataModel.getInstance(getActivity()).requestHotList(MiscHelper.getDeviceId(getContext()), hotType, this);
    }

    /**
     * Types 0 and 1 carry app, and type 2 carries search. onItemClick picks its action by which
     * field is non-null.
     */
    private static class ListItem {
        public X8DataModel.SearchData search;
        public X8DataModel.AppDataModel app;
        public int type;
    }

    private class AppListAdapter extends BaseAdapter {
        private AppListAdapter() {

        }

        public int getCount() {
            return mAppList.size();
        }

        public ListItem getItem(int position) {
            return mAppList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each value must be 0, 1 or 2, inside the range set by getViewTypeCount, so ListView
         * recycles views only between rows of the same type.
         */
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        /**
         * The instanceof checks reuse convertView only when it is already the right row class.
         * Otherwise a new view is built.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem listItem = getItem(position);
            if (listItem.type == 0) {
                AppCardView appCardView;
                if (convertView instanceof AppCardView) {
                    appCardView = (AppCardView) convertView;
                } else {
                    appCardView = new AppCardView(getActivity());
                }
                appCardView.bind(position, listItem.app);
                return appCardView;
            }
            if (listItem.type == 1) {
                RankItemView rankItemView;
                if (convertView instanceof RankItemView) {
                    rankItemView = (RankItemView) convertView;
                } else {
                    rankItemView = new RankItemView(getActivity());
                }
                rankItemView.bind(position, listItem.app);
                return rankItemView;
            }
            SearchItemView searchItemView;
            if (convertView instanceof SearchItemView) {
                searchItemView = (SearchItemView) convertView;
            } else {
                searchItemView = new SearchItemView(getActivity());
            }
            searchItemView.bind(position, listItem.search);
            return searchItemView;
        }

        public int getViewTypeCount() {
            return 3;
        }
    }
}
