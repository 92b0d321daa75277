/*
 * An app search screen that moves between four display states: hot keywords, loading, a paged
 * result list, and no result. A query submitted from the search box, or passed in as the "keyword"
 * extra, resets paging and requests page 1 from the data model. Further pages are requested from
 * scroll callbacks whenever the last row is on screen. Results land in onCloudAppList, which fills
 * mAppList for the list adapter. Each request captures mQuerySerial, so a reply that returns after
 * a newer query is dropped. Hot keywords from the server API become tappable items that resubmit
 * the search.
 */
package com.elnenex.sandbox.ui.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.analytics.AnalyticsManager;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.ui.AppDetailActivity;
import com.elnenex.sandbox.ui.view.AppItemView;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.util.ToastUtils;
import com.elnenex.sandbox.widget.FlowLayout;
import com.elnenex.sandbox.widget.SectionHeaderView;
import com.elnenex.sandbox.widget.SimpleEmptyView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements
        ServerApi.SearchKeywordsListener,
        SimpleSearchBox.QueryTextListener,
        X8DataModel.AppListListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * mState always holds one of these four values, and it is read only by onBackPressed, which
     * treats every state except STATE_INIT the same way.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_NO_RESULT = 1;
    private static final int STATE_RESULT = 2;
    private static final int STATE_LOADING = 3;
    /**
     * Number of apps asked for in each page request.
     */
    private static final int PAGE_SIZE = 30;
    private Toolbar mToolbar;
    private SimpleSearchBox mSearchBox;
    private SectionHeaderView mSection;
    private TextView mNoResultView;
    private FlowLayout mKeywordsView;
    private ListView mListView;
    private SimpleEmptyView mEmptyView;
    private int mState;
    private List<X8DataModel.AppDataModel> mAppList = new ArrayList<>();
    private RelativeLayout mLoadingFooter;
    private TextView mLoadingMsgView;
    private AppAdapter mAppAdapter;
    /**
     * Zero means no page request is in flight; otherwise it is the page number being fetched, and
     * it blocks a second request until the reply arrives.
     */
    private int mRequestingIndex;
    /**
     * Last page loaded successfully for the current query, 0 before any; the next request asks for
     * this plus one.
     */
    private int mCurrentMaxIndex;
    /**
     * Counts the submitted queries; a reply is taken only while its query is still the last one.
     */
    private int mQuerySerial;
    /**
     * Set from the last reply's isLastPage flag; once true, scrolling shows a toast instead of
     * requesting more.
     */
    private boolean mLastPageReached;
    /**
     * Keeps the last-page toast to one showing until onScroll clears it after the user scrolls
     * back up.
     */
    private boolean mLastPageToastShowed;

    private void dismissFooterLoading() {
        mLoadingFooter.setVisibility(View.GONE);
    }

    /**
     * The first request of a query passes true, so the full-screen empty view shows progress;
     * scroll-driven requests pass false and use the list footer instead.
     */
    private void requestCloudAppsIfNeeded(boolean show_progress_anyway) {
        if (mRequestingIndex != 0) {
            return;
        }
        if (mLastPageReached) {
            return;
        }
        if (show_progress_anyway) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.showLoading();
        }
        else {
            showFooterLoading(getString(R.string.loading_app_msg));
        }
        // Pages count from 1: with mCurrentMaxIndex at 0 the request is for page 1, and after page
        // 1 arrives the next request is for page 2.
        mRequestingIndex = mCurrentMaxIndex + 1;
        final int serial = mQuerySerial;
        X8DataModel.getInstance(this).searchCloudApps(MiscHelper.getDeviceId(this), mRequestingIndex, PAGE_SIZE, mSearchBox.getQueryText(),
                (code, index, last, apps) -> {
                    // Compared when the reply arrives, not when it is sent, so a query submitted
                    // in between makes this reply a no-op.
                    if (serial == mQuerySerial) {
                        onCloudAppList(code, index, last, apps);
                    }
                });
    }

    private void showFooterLoading(String msg) {
        mLoadingFooter.setVisibility(View.VISIBLE);
        mLoadingMsgView.setText(msg);
    }

    private void showInitState() {
        mState = STATE_INIT;

        // Passes false so clearing the box does not trigger a submit.
        mSearchBox.setQueryText("", false);

        mSection.setVisibility(View.VISIBLE);
        mSection.setText(R.string.search_section_hotword);
        mNoResultView.setVisibility(View.GONE);
        mKeywordsView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showLoadingState() {
        mState = STATE_LOADING;

        mSection.setVisibility(View.GONE);
        mNoResultView.setVisibility(View.GONE);
        mKeywordsView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    private void showResultState() {
        mState = STATE_RESULT;
        mSection.setVisibility(View.VISIBLE);
        // The header text is formatted with the query, and the span below colors the first place
        // the query text appears in it.
        String fullText = getString(R.string.search_section_result, mSearchBox.getQueryText());
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
        int keywordStart = fullText.indexOf(mSearchBox.getQueryText());
        int keywordEnd = keywordStart + mSearchBox.getQueryText().length();
        int color = ContextCompat.getColor(this, R.color.blue);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        builder.setSpan(span, keywordStart, keywordEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSection.setText(builder);

        mNoResultView.setVisibility(View.GONE);
        mKeywordsView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void showNoResultState() {
        mState = STATE_NO_RESULT;
        mSection.setVisibility(View.VISIBLE);
        String fullText = getString(R.string.search_section_no_result, mSearchBox.getQueryText());
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
        int keywordStart = fullText.indexOf(mSearchBox.getQueryText());
        int keywordEnd = keywordStart + mSearchBox.getQueryText().length();
        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue));
        builder.setSpan(span, keywordStart, keywordEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSection.setText(builder);

        mNoResultView.setVisibility(View.VISIBLE);
        mNoResultView.setText(R.string.search_section_no_result_suggestion);
        mKeywordsView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back from loading, result or no-result returns to the keyword view; only a second back
        // press leaves the screen.
        if (mState != STATE_INIT) {
            showInitState();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void onCloudAppList(int errorCode, int nextIndex, boolean isLastPage, List<X8DataModel.AppDataModel> appList) {
        // Clearing the in-flight marker here lets the next scroll event request another page.
        mRequestingIndex = 0;
        mEmptyView.setVisibility(View.INVISIBLE);
        dismissFooterLoading();
        if (errorCode != 0 || appList == null || appList.size() == 0) {
            // An error or an empty page on page 1 means the query found nothing; on a later page
            // it leaves mCurrentMaxIndex unchanged, so the next scroll retries the same page, e.g.
            // a failed page 3 is requested again as 3.
            if (nextIndex == 1) {
                showNoResultState();
            }
            else {
                showFooterLoading(getString(R.string.load_app_failed_msg, errorCode));
            }
            return;
        }

        mLastPageReached = isLastPage;
        mCurrentMaxIndex = nextIndex;
        // Page 1 replaces whatever an earlier query left in the list; later pages are appended.
        if (nextIndex == 1) {
            mAppList.clear();
            mAppList.addAll(appList);
            showResultState();
        }
        else {
            mAppList.addAll(appList);
        }
        mAppAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mSearchBox = findViewById(R.id.search_box);
        mSearchBox.setOnQueryTextListener(this);

        mSection = findViewById(R.id.section_header);
        mNoResultView = findViewById(R.id.no_result_suggestion);
        mKeywordsView = findViewById(R.id.keywords);
        mEmptyView = findViewById(R.id.empty);
        mListView = findViewById(R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        // The footer is added before setAdapter, the order older ListView versions require, and it
        // starts hidden until a page load shows it.
        View footerView = LayoutInflater.from(this).inflate(R.layout.simple_list_footer, mListView, false);
        mLoadingFooter = (RelativeLayout) footerView;
        mLoadingMsgView = mLoadingFooter.findViewById(R.id.msg);
        mListView.addFooterView(mLoadingFooter);
        dismissFooterLoading();

        mAppAdapter = new AppAdapter();
        mListView.setAdapter(mAppAdapter);

        showInitState();

        X8DataModel model = X8DataModel.getInstance(this);
        // The reply arrives through onSearchKeywords, which fills the keyword view that
        // showInitState has just made visible.
        model.getServerApi().requestSearchKeywords(MiscHelper.getDeviceId(this), this);

        String keyword = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            // Passing true submits at once through the search button, which runs onQueryTextSubmit
            // as a typed query would.
            mSearchBox.setQueryText(keyword, true);
        }
        else {
            // Show the soft keyboard once the window is laid out
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MiscHelper.showSoftInput(SearchActivity.this, mSearchBox.getEditText());
                }
            }, 100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the rows currently attached to the list are reached here.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view = mListView.getChildAt(i);
            if (view instanceof AppItemView) {
                ((AppItemView) view).destroy();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header views; after this shift, the footer's position falls at or past
        // mAppList.size(), so the bounds check ignores taps on it.
        position = position - mListView.getHeaderViewsCount();
        if (position >= 0 && position < mAppList.size()) {
            Intent intent = new Intent(this, AppDetailActivity.class);
            intent.putExtra("app_id", mAppList.get(position).discovery.appId);
            intent.putExtra("app_name", mAppList.get(position).discovery.appName);
            intent.putExtra("from_source", SearchActivity.class.getSimpleName());
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The keyboard is hidden before finishing so it does not stay open over the previous
            // screen.
            MiscHelper.hideSoftInput(this, mSearchBox.getEditText());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextCleared() {
        showInitState();
        MiscHelper.showSoftInput(SearchActivity.this, mSearchBox.getEditText());
        // The search box does not read this return value.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The keyboard is hidden even when the query is empty and nothing is searched.
        MiscHelper.hideSoftInput(this, mSearchBox.getEditText());
        if (TextUtils.isEmpty(query)) {
            return false;
        }
        // Resets paging so a new query starts at page 1, even if an earlier request had not
        // returned; that request's reply is dropped.
        mQuerySerial++;
        mRequestingIndex = 0;
        mCurrentMaxIndex = 0;
        mLastPageReached = false;
        mLastPageToastShowed = false;
        showLoadingState();
        requestCloudAppsIfNeeded(true);

        // Records the box's current text, which is the query just submitted.
        AnalyticsManager.getInstance().track("search", "keyword", mSearchBox.getQueryText());

        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Clears the toast flag once the list is more than one screen from its end, e.g. with 60
        // rows and 10 visible, first item 30 gives 40 < 50 and resets it, while first item 45
        // gives 55 < 50 and does not.
        if (firstVisibleItem + visibleItemCount < totalItemCount - visibleItemCount) {
            mLastPageToastShowed = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs on every scroll-state change; with no rows attached or no apps loaded there is
        // nothing to page after.
        int lastIndex = mListView.getChildCount() - 1;
        if (lastIndex < 0) {
            return;
        }
        int lastDataIndex = mAppList.size() - 1;
        if (lastDataIndex < 0) {
            return;
        }
        AppItemView lastAppView = null;
        View lastView = mListView.getChildAt(lastIndex);
        // The footer is not an AppItemView, so when it is the last child lastAppView stays null
        // and loading continues.
        if (lastView instanceof AppItemView) {
            lastAppView = (AppItemView) lastView;
        }
        X8DataModel.AppDataModel lastData = mAppList.get(lastDataIndex);
        // Load more only when the last visible row is the footer or the last loaded app
        if (lastAppView != null && lastAppView.getAppData() != lastData) {
            return;
        }
        // At the last page the footer is hidden and the toast shows once; otherwise the next page
        // is requested, and requestCloudAppsIfNeeded drops the call while a request is still in
        // flight.
        if (mLastPageReached) {
            if (!mLastPageToastShowed) {
                mLastPageToastShowed = true;
                ToastUtils.showResToast(this, R.string.last_page_reached, Toast.LENGTH_SHORT);
            }
            dismissFooterLoading();
        }
        else {
            requestCloudAppsIfNeeded(false);
        }
    }

    @Override
    public void onSearchKeywords(int errorCode, List<ServerApi.SearchKeywordItem> keywords) {
        // An empty or missing list leaves the keyword view as it was; errorCode itself is not
        // checked.
        if (keywords == null || keywords.size() == 0) {
            return;
        }

        List<CharSequence> list = new ArrayList<>();
        String newTag = getResources().getString(R.string.hotword_new_tag);
        String hotTag = getResources().getString(R.string.hotword_hot_tag);
        for (ServerApi.SearchKeywordItem keyword: keywords) {
            SpannableStringBuilder builder = new SpannableStringBuilder(keyword.keyword);
            // hintType 1 appends the hot tag in red and 2 appends the new tag in green; any other
            // value shows the bare keyword.
            if (keyword.hintType == 1) {
                builder.append(" ");
                builder.append(hotTag);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                // The span starts at the keyword's length, so it covers the added space and tag
                // but not the keyword, e.g. a 5-character keyword gets a span from 5 to the end.
                builder.setSpan(span, keyword.keyword.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else if (keyword.hintType == 2) {
                builder.append(" ");
                builder.append(newTag);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.GREEN);
                builder.setSpan(span, keyword.keyword.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            list.add(builder);
        }
        if (list.size() > 0) {
            mKeywordsView.setItems(list, -1, new FlowLayout.ItemClickListener() {
                @Override
                public void onItemClick(int index, String text) {
                    // Looks up the original item by index, so the submitted query is the bare
                    // keyword without the appended tag.
                    mSearchBox.setQueryText(keywords.get(index).keyword, true);
                }
            });
        }
    }

    /**
     * Serves mAppList directly, so every change to that list must be followed by
     * notifyDataSetChanged, as onCloudAppList does.
     */
    private class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAppList.size();
        }

        @Override
        public X8DataModel.AppDataModel getItem(int position) {
            return mAppList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, so they do not stay with an app when the list is
            // replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppItemView view;
            // A recycled row is reused and rebound to the app at this position.
            if (convertView == null) {
                view = new AppItemView(SearchActivity.this);
            }
            else {
                view = (AppItemView) convertView;
            }
            view.setAppData(getItem(position));
            return view;
        }
    }
}
