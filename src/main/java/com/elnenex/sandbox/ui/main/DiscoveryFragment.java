/*
 * Builds the discovery screen as one ListView. A header holds a banner pager, two shortcut icons,
 * an open-test area and a hot-acc area; below it is a mixed list of app rows and a weekly hot-list
 * block, then a loading footer. onStart sends the server requests. Each listener callback drops
 * its result if the activity is gone; otherwise it updates mAppList or a header view and notifies
 * the adapter. The app list is paged: a scroll that reaches the last row asks for the next page,
 * and mRequestingIndex stops requests from overlapping. Banners advance through a self-reposting
 * Runnable, which pager idle states and tab events restart and onStop stops.
 */
package com.elnenex.sandbox.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.ui.AppDetailActivity;
import com.elnenex.sandbox.ui.LatestActivity;
import com.elnenex.sandbox.ui.event.TabChangeEvent;
import com.elnenex.sandbox.ui.list.AppCardView;
import com.elnenex.sandbox.ui.list.HotListActivity;
import com.elnenex.sandbox.ui.list.RankItemView;
import com.elnenex.sandbox.ui.view.AppItemView;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.util.ToastUtils;
import com.elnenex.sandbox.util.UriRouter;
import com.elnenex.sandbox.widget.SectionHeaderView;
import com.elnenex.sandbox.widget.SimpleEmptyView;
import com.elnenex.sandbox.widget.SimplePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoveryFragment extends Fragment implements X8DataModel.AppListListener,
        ServerApi.BannerListener, X8DataModel.OpenTestListListener, X8DataModel.HotListListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

    private ListView mListView;
    private AppListAdapter mAppAdapter;
    /**
     * Backing rows for AppListAdapter. Each row's type picks its view: 0 recommend header, 1 app
     * row, 2 weekly header, 3 top-three card, 4 rank row, 5 view-all link, 6 second recommend
     * header.
     */
    private List<AppListItem> mAppList = new ArrayList<>();
    private ViewPager mBannerPager;
    private BannerAdapter mBannerAdapter;
    private List<ServerApi.BannerItem> mBannerList = new ArrayList<>();
    private SimplePageIndicator mIndicator;
    private OpenTestAreaView mOpenTestArea;
    private HotAccAreaView mHotAccArea;
    private RelativeLayout mLoadingFooter;
    private TextView mLoadingMsgView;
    private SimpleEmptyView mEmptyView;
    /**
     * Set from the last flag of the latest successful page; once true, requestCloudAppsIfNeeded
     * sends nothing more.
     */
    private boolean mLastPageReached;
    /**
     * Limits the last-page toast to one showing until the user scrolls well away from the bottom,
     * which onScroll detects.
     */
    private boolean mLastPageToastShowed;
    /**
     * Page index of the request in flight, or 0 when none is pending; a nonzero value blocks new
     * requests.
     */
    private int mRequestingIndex;
    /**
     * Highest page index the server has reported. The next request asks for this plus one, so 0
     * means no page has loaded yet.
     */
    private int mCurrentMaxIndex;
    private static final int PAGE_SIZE = 30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        mEmptyView = (SimpleEmptyView) view.findViewById(R.id.empty);
        mListView =  (ListView) view.findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // Inflated with the list as parent but not attached, so its layout params suit a ListView
        // header; addHeaderView attaches it below.
        View header = inflater.inflate(R.layout.discovery_header, mListView, false);
        mBannerPager = (ViewPager) header.findViewById(R.id.pager);
        mBannerAdapter = new BannerAdapter();
        mBannerPager.setAdapter(mBannerAdapter);
        mBannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle cancels the pending auto slide, and the slide is rescheduled
                // 6 s after the pager goes idle, so the banner does not move under the user's
                // finger.
                mBannerPager.removeCallbacks(autoSlide);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mBannerPager.postDelayed(autoSlide, 6000);
                }
            }
        });
        mIndicator = (SimplePageIndicator)header.findViewById(R.id.indicator);
        mIndicator.setViewPager(mBannerPager);
        header.findViewById(R.id.hot_list_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String source = UriRouter.buildSourcePath(view) + "/HotListIcon";
                Intent intent = new Intent(getActivity(), HotListActivity.class);
                intent.putExtra("from_source", source);
                startActivity(intent);
            }
        });
        header.findViewById(R.id.latest_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String source = UriRouter.buildSourcePath(view) + "/LatestListIcon";
                Intent intent = new Intent(getActivity(), LatestActivity.class);
                intent.putExtra("from_source", source);
                startActivity(intent);
            }
        });
        mOpenTestArea = (OpenTestAreaView) header.findViewById(R.id.open_test);
        mHotAccArea = (HotAccAreaView) header.findViewById(R.id.hot_acc);
        // Header and footer shift list positions; onItemClick undoes this with
        // getHeaderViewsCount.
        mListView.addHeaderView(header);

        mLoadingFooter = (RelativeLayout) inflater.inflate(R.layout.simple_list_footer,
                mListView, false);
        mLoadingMsgView = (TextView) mLoadingFooter.findViewById(R.id.msg);
        mListView.addFooterView(mLoadingFooter);
        // The footer stays in the list but hidden until a next-page load or a failed page shows
        // it.
        dismissFooterLoading();
        mAppAdapter = new AppListAdapter();
        mListView.setAdapter(mAppAdapter);
        return view;
    }

    private void dismissFooterLoading() {
        mLoadingFooter.setVisibility(View.GONE);
    }

    @Override
    public void onBanner(int resultCode, List<ServerApi.BannerItem> bannerList) {
        // Results are dropped once the hosting activity is finishing or destroyed; a null list
        // keeps the current banners.
        if (getActivity() == null || getActivity().isFinishing()
                || getActivity().isDestroyed() || bannerList == null) {
            return;
        }
        mBannerList.clear();
        mBannerList.addAll(bannerList);
        mBannerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscriber is marked sticky, so a TabChangeEvent posted as sticky before
        // registration is delivered now and starts the banner's auto slide.
        EventBus.getDefault().register(this);
        // These requests are sent on every start, so returning to the screen refreshes banners,
        // open-test days, hot-acc and the weekly hot list. Their results arrive through the
        // listener methods below.
        X8DataModel.getInstance(getActivity()).getBannerApi().requestBanner(
                MiscHelper.getDeviceId(getContext()), this);
        X8DataModel.getInstance(getContext()).requestOpenTestList(
                MiscHelper.getDeviceId(getContext()), 0, this);
        X8DataModel.getInstance(getActivity()).getServerApi().fetchHotAcc(
                MiscHelper.getDeviceId(getContext()), (code, items) -> mHotAccArea.setHotAccList(items));
        // Only until a first page has arrived; later pages come by scrolling.
        if (mCurrentMaxIndex == 0) {
            requestCloudAppsIfNeeded(true);
        }
        X8DataModel.getInstance(getActivity()).requestHotList(MiscHelper.getDeviceId(getContext()),
                X8DataModel.HotType.WEEKLY, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the auto-slide loop while the fragment is hidden; onTabChangeEvent or the next
        // pager idle state restarts it.
        mBannerPager.removeCallbacks(autoSlide);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onTabChangeEvent(TabChangeEvent event) {
        // Restarts the 6 s countdown, so after a tab switch the current banner gets a full
        // interval.
        if (mBannerPager != null) {
            mBannerPager.removeCallbacks(autoSlide);
            mBannerPager.postDelayed(autoSlide, 6000);
        }
    }

    private void showFooterLoading(String msg) {
        mLoadingFooter.setVisibility(View.VISIBLE);
        mLoadingMsgView.setText(msg);
    }

    /**
     * Asks for page mCurrentMaxIndex + 1 unless a request is in flight or the last page has been
     * reached. With refresh set, the full-screen loading view shows (first load or retry);
     * otherwise the footer shows a loading message. Example: after page 2 has loaded,
     * mCurrentMaxIndex is 2, so page 3 is requested and mRequestingIndex stays 3 until
     * onCloudAppList resets it.
     */
    private void requestCloudAppsIfNeeded(boolean refresh) {
        if (mRequestingIndex != 0) {
            return;
        }
        if (mLastPageReached) {
            return;
        }
        if (refresh) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.showLoading();
        } else {
            showFooterLoading(getString(R.string.loading_app_msg));
        }
        int index = mCurrentMaxIndex + 1;
        mRequestingIndex = index;
        X8DataModel.getInstance(getActivity()).requestAppList(
                MiscHelper.getDeviceId(getContext()),index, PAGE_SIZE, "", this);
    }

    /**
     * Retry button of the empty view, which onCloudAppList sets when the first page fails.
     */
    @Override
    public void onClick(View v) {
        requestCloudAppsIfNeeded(true);
    }

    /**
     * Clears the in-flight marker and both loading indicators on any result. On success, new apps
     * are merged around a weekly hot-list block already in mAppList. On failure mCurrentMaxIndex
     * is left unchanged, so the next request retries the same page.
     */
    @Override
    public void onCloudAppList(int resultCode, int maxIndex, boolean last,
                               List<X8DataModel.AppDataModel> appList) {
        if (getActivity() == null || getActivity().isFinishing()
                || getActivity().isDestroyed()) {
            return;
        }
        mRequestingIndex = 0;
        mEmptyView.setVisibility(View.INVISIBLE);
        dismissFooterLoading();
        if (resultCode == 0) {
            mLastPageReached = last;
            mCurrentMaxIndex = maxIndex;
            int offset = 0;
            // Runs only when the list holds nothing but the hot-list block (first row type 2, last
            // row type 5), meaning that block arrived before any app page. A recommend header and
            // up to the first 10 apps are then put in front of it. Example: a 12-row block and 30
            // new apps give the header at 0, apps 0-9 at 1-10, the block at 11-22, and offset 10.
            if (mAppList.size() > 0 && mAppList.get(0).type == 2 &&
                    mAppList.get(mAppList.size() - 1).type == 5) {
                AppListItem item = new AppListItem();
                item.type = 0;
                mAppList.add(0, item);
                for (int i = 0; i < Math.min(10, appList.size()); i++) {
                    item = new AppListItem();
                    item.type = 1;
                    item.appData = appList.get(i);
                    mAppList.add(1 + i, item);
                    offset += 1;
                }
            }
            // If the hot-list block is still last and apps remain past offset, a second recommend
            // header separates the block from them. In the example above it lands at 23, followed
            // by apps 10-29.
            if (mAppList.size() > 0 && mAppList.get(mAppList.size() - 1).type == 5 &&
                    appList.size() > offset) {
                AppListItem item = new AppListItem();
                item.type = 6;
                mAppList.add(item);
            }
            // Appends the remaining apps. On a later page offset is 0, so the whole page goes at
            // the end.
            for (int i = offset; i < appList.size(); i++) {
                AppListItem item = new AppListItem();
                item.type = 1;
                item.appData = appList.get(i);
                mAppList.add(item);
            }
            mAppAdapter.notifyDataSetChanged();
        } else {
            // A failure reported with maxIndex 1 shows the full-screen empty view with a retry
            // button. Any other failure shows the result code in the footer and leaves the loaded
            // rows visible.
            if (maxIndex != 1) {
                showFooterLoading(getString(R.string.load_app_failed_msg, resultCode));
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.showEmpty(R.string.empty_msg_discovery, true,
                        R.string.empty_btn_discovery, this);
            }
        }
    }

    @Override
    public void onOpenTestList(int resultCode, int maxIndex, int currentIndex,
                               List<X8DataModel.OpenDay> openDayList) {
        if (getActivity() == null || getActivity().isFinishing()
                || getActivity().isDestroyed()) {
            return;
        }
        // An error or an empty list hides the area; otherwise only the first open day is bound,
        // with the current index the server returned.
        if (resultCode != 0 || MiscHelper.isEmpty(openDayList)) {
            mOpenTestArea.setVisibility(View.GONE);
            return;
        }
        mOpenTestArea.setVisibility(View.VISIBLE);
        mOpenTestArea.bindGroup(openDayList.get(0), currentIndex);
    }

    @Override
    public void onHotList(int resultCode, X8DataModel.HotType type, X8DataModel.HotListData data) {
        if (getActivity() == null || getActivity().isFinishing()
                || getActivity().isDestroyed() || data == null) {
            return;
        }
        // An empty hot list keeps any block already shown.
        if (data.apps == null || data.apps.size() == 0) {
            return;
        }
        // Removes the previous block (types 2 to 5), so a repeated onStart replaces it instead of
        // adding a second copy. The rows are collected first because removing from mAppList while
        // iterating it would throw.
        List<AppListItem> trash = new ArrayList<>();
        for (AppListItem item : mAppList) {
            if (item.type == 2 || item.type == 3 || item.type == 4 || item.type == 5) {
                trash.add(item);
            }
        }
        mAppList.removeAll(trash);

        // Places the block after at most 11 rows (the recommend header plus 10 apps that
        // onCloudAppList puts first), or at 0 on an empty list. Example: with 31 rows, offset is
        // 11, so the header lands at 11, ten apps at 12-21 and the view-all row at 22.
        int offset = 0;
        if (mAppList.size() > 0) {
            offset = Math.min(11, mAppList.size());
        }
        AppListItem item = new AppListItem();
        item.type = 2;
        mAppList.add(offset++, item);
        for (int i = 0; i < Math.min(10, data.apps.size()); i++, offset++) {
            item = new AppListItem();
            // The first three entries render as cards and the rest as rank rows; index carries the
            // rank position for binding.
            item.type = i < 3 ? 3 : 4;
            item.appData = data.apps.get(i);
            item.index = i;
            mAppList.add(offset, item);
        }
        item = new AppListItem();
        item.type = 5;
        mAppList.add(offset, item);
        mAppAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AppListItem item;
        position -= mListView.getHeaderViewsCount();
        if (position < 0 || position >= mAppList.size()) {
            return;
        }
        item = mAppList.get(position);
        if (item.appData != null) {
            String source = UriRouter.buildSourcePath(view);
            Intent intent = new Intent(getContext(), AppDetailActivity.class);
            intent.putExtra("app_id", item.appData.discovery.appId);
            intent.putExtra("app_name", item.appData.discovery.appName);
            intent.putExtra("from_source", source);
            startActivity(intent);
        } else if (item.type == 5) {
            String source = UriRouter.buildSourcePath(view) + "/ViewAllList";
            Intent intent = new Intent(getActivity(), HotListActivity.class);
            intent.putExtra("from_source", source);
            startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int state) {
        int count = mListView.getChildCount() - 1;
        if (count < 0) {
            return;
        }
        int lastIndex = mAppList.size() - 1;
        if (lastIndex < 0) {
            return;
        }
        View last = mListView.getChildAt(count);
        // Only app, card and rank rows carry an AppListItem tag. Other rows give null, so they
        // never match a final row that has a tag.
        AppListItem lastItem = (last.getTag() instanceof AppListItem)
                ? (AppListItem) last.getTag() : null;
        if (last == mLoadingFooter || lastItem == mAppList.get(lastIndex)) {
            if (mLastPageReached) {
                if (!mLastPageToastShowed) {
                    mLastPageToastShowed = true;
                    ToastUtils.showResToast(getContext(), R.string.last_page_reached, Toast.LENGTH_SHORT);
                }
                dismissFooterLoading();
            } else {
                requestCloudAppsIfNeeded(false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Rearms the last-page toast once the visible window ends more than one screenful before
        // the end. Example: first 10, 8 visible, total 40 gives 18 < 32, so the flag clears; at
        // first 24, 32 < 32 fails and the flag stays.
        if ((firstVisibleItem + visibleItemCount < totalItemCount - visibleItemCount)) {
            mLastPageToastShowed = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            // Only children currently attached to the list are released, each with the cleanup
            // method of its row class.
            for (int i = 0; i < mListView.getChildCount(); i++) {
                View child = mListView.getChildAt(i);
                if (child instanceof AppItemView) {
                    ((AppItemView) child).destroy();
                } else if (child instanceof AppCardView) {
                    ((AppCardView) child).onDestroy();
                } else if (child instanceof RankItemView) {
                    ((RankItemView) child).release();
                }
            }
        }
        if (mOpenTestArea != null) {
            mOpenTestArea.destroyCards();
        }
    }

    /**
     * One row of the discovery list. appData is null for header and link rows, and index is the
     * hot-list rank that card and rank rows bind.
     */
    private static class AppListItem {
        public int type;
        public X8DataModel.AppDataModel appData;
        public int index;
    }

    private class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAppList.size();
        }

        @Override
        public AppListItem getItem(int position) {
            return mAppList.get(position);
        }

        @Override
        public long getItemId(int idx) {
            return idx;
        }

        /**
         * Must cover every type value, because getItemViewType returns the type itself and getView
         * casts recycled views by type. A new type needs a higher count and its own branch.
         */
        @Override
        public int getViewTypeCount() {
            return 7;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            AppListItem item = getItem(position);
            if (item.type == 0) {
                SectionHeaderView view = null;
                if (convertView == null) {
                    view = new SectionHeaderView(getActivity());
                } else {
                    view = (SectionHeaderView) convertView;
                }
                view.setText(R.string.recommend_apps);
                return view;
            } else if (item.type == 1) {
                AppItemView view;
                if (convertView == null) {
                    view = new AppItemView(getActivity());
                } else {
                    view = (AppItemView) convertView;
                }
                view.setAppData(item.appData);
                view.setTag(item);
                return view;
            } else if (item.type == 2) {
                DividedSectionHeader view = null;
                if (convertView == null) {
                    view = new DividedSectionHeader(getActivity());
                } else {
                    view = (DividedSectionHeader) convertView;
                }
                view.getSectionHeader().setText(R.string.newest_weekly_list);
                // The listener is reattached on each bind, so a recycled header always opens the
                // hot list.
                view.getSectionHeader().setAction(getString(R.string.more), false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String source = UriRouter.buildSourcePath(view) + "/ViewMore";
                                Intent intent = new Intent(getActivity(), HotListActivity.class);
                                intent.putExtra("from_source", source);
                                startActivity(intent);
                            }
                        });
                return view;
            } else if (item.type == 3) {
                AppCardView view = null;
                if (convertView == null) {
                    view = new AppCardView(getActivity());
                } else {
                    view = (AppCardView) convertView;
                }
                view.bind(item.index, item.appData);
                view.setTag(item);
                return view;
            } else if (item.type == 4) {
                RankItemView view = null;
                if (convertView == null) {
                    view = new RankItemView(getActivity());
                } else {
                    view = (RankItemView) convertView;
                }
                view.bind(item.index, item.appData);
                view.setTag(item);
                return view;
            } else if (item.type == 5) {
                // A recycled view is reused as is, and all styling is reapplied on each bind.
                TextView tv = (TextView) convertView;
                if (tv == null) {
                    tv = new TextView(getContext());
                }
                tv.setTextSize(16);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                tv.setGravity(Gravity.CENTER);
                tv.setSingleLine();
                tv.setText(R.string.view_all_list);
                // 12 dp of vertical padding, converted to pixels for the screen density.
                tv.setPadding(0, (int) MiscHelper.dpToPx(getContext(), 12), 0,
                        (int) MiscHelper.dpToPx(getContext(), 12));
                return tv;
            } else if (item.type == 6) {
                DividedSectionHeader view = null;
                if (convertView == null) {
                    view = new DividedSectionHeader(getActivity());
                } else {
                    view = (DividedSectionHeader) convertView;
                }
                view.getSectionHeader().setText(R.string.recommend_apps2);
                return view;
            }
            return null;
        }
    }

    /**
     * Creates a new ImageView for each page and removes it in destroyItem. Each view carries its
     * banner item as a tag, keyed by the header layout id, which onClick reads back.
     */
    private class BannerAdapter extends PagerAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return mBannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(getActivity());
            iv.setTag(R.layout.discovery_header, mBannerList.get(position));
            iv.setOnClickListener(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            ServerApi.BannerItem item = mBannerList.get(position);
            // Skips Glide once the activity is destroyed, leaving that page without an image.
            if (!MiscHelper.isActivityDestroyed(getActivity())) {
                Glide.with(getActivity()).load(Uri.parse(item.imageUrl)).into(iv);
            }
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            ServerApi.BannerItem item = (ServerApi.BannerItem) v.getTag(
                    R.layout.discovery_header);
            UriRouter.openUri(getContext(), item.uri, UriRouter.buildSourcePath(v) + "/Banner");
        }
    }

    /**
     * Advances one page with wraparound and reposts itself every 6 s; removing before posting
     * keeps a single pending copy. Example: with 4 banners, page 3 goes to page 0. With no banners
     * it only reschedules.
     */
    private final Runnable autoSlide = new Runnable() {
        @Override
        public void run() {
            int count = mBannerPager.getAdapter().getCount();
            if (count > 0) {
                mBannerPager.setCurrentItem(
                        (mBannerPager.getCurrentItem() + 1) % count, true);
            }
            mBannerPager.removeCallbacks(this);
            mBannerPager.postDelayed(this, 6000);
        }
    };

    /**
     * Row view for types 2 and 6: a 6 dp gray divider stacked above a 40 dp section header.
     */
    private class DividedSectionHeader extends LinearLayout {
        private SectionHeaderView sectionHeader;
        public DividedSectionHeader(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            setOrientation(VERTICAL);
            View divider = new View(getContext());
            divider.setBackgroundColor(getContext().getResources().
                    getColor(R.color.gray));
            addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.
                    MATCH_PARENT, (int) MiscHelper.dpToPx(getContext(), 6)));
            SectionHeaderView header = new SectionHeaderView(getContext());
            addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.
                    MATCH_PARENT, (int) MiscHelper.dpToPx(getContext(), 40)));
            sectionHeader = header;
        }

        public SectionHeaderView getSectionHeader() {
            return sectionHeader;
        }
    }
}
