/*
 * Shows a server-supplied list of "latest" entries and lets the user open each one. onCreate shows
 * a loading state and requests the list with the device id, passing this activity as the callback.
 * onHotAcc then either shows an empty or retry state, or copies the data into mHotList and
 * refreshes HotListAdapter. Each row is a single-line TextView whose text comes from createMsg.
 * Tapping a row, or the name inside it, goes to openItem, which chooses between the search screen
 * and the app detail screen.
 */
package com.elnenex.sandbox.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.ui.search.SearchActivity;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.util.UriRouter;
import com.elnenex.sandbox.widget.SectionHeaderView;
import com.elnenex.sandbox.widget.SimpleEmptyView;

import java.util.ArrayList;
import java.util.List;

public class LatestActivity extends AppCompatActivity implements ServerApi.HotListCallback {

    private SimpleEmptyView mEmptyView;
    private Toolbar mToolbar;
    private ListView mListView;
    private SectionHeaderView mSection;
    //data
    private HotListAdapter mListAdapter;
    /**
     * Shared backing list: HotListAdapter reads it on every call, and onHotAcc refills this same
     * instance so the adapter never needs a new reference.
     */
    private List<ServerApi.HotAccItem> mHotList = new ArrayList<>();

    /**
     * Builds "title tag <play> name" separated by spaces, for example "A", "B", "C" gives "A B
     * <play> C" with B in gray. SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from spreading onto text
     * appended after it. When item.clickable is set the name gets a blue ClickableSpan that calls
     * openItem; otherwise it is plain gray.
     */
    @TargetApi(21)
    private CharSequence createMsg(final ServerApi.HotAccItem item) {
        SpannableStringBuilder ss = new SpannableStringBuilder();
        ss.append(item.title).append(" ");
        ss.append(item.tag, new ForegroundColorSpan(ContextCompat.getColor(this, R.color.gray)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append(" ");
        ss.append(getString(R.string.play)).append(" ");

        if (item.clickable) {
            ss.append(item.name, new ClickableSpan() {

                @Override
                public void onClick(View v) {
                    openItem(item, v);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super applies the paint's link color and underline first, so only the color
                    // is overridden here and the underline stays.
                    super.updateDrawState(ds);
                    ds.setColor(ContextCompat.getColor(LatestActivity.this, R.color.blue));
                }
            }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ss.append(item.name, new ForegroundColorSpan(ContextCompat.getColor(this, R.color.gray)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ss;
    }

    /**
     * An appId of 0 means there is no detail page, so the name is used as a search keyword
     * instead. Both branches tag the launch with the tapped view's source path plus "/ItemView".
     */
    private void openItem(ServerApi.HotAccItem item, View v) {
        if (item.appId == 0) {
            String fromSource = UriRouter.buildSourcePath(v) + "/ItemView";
            Intent intent = new Intent(LatestActivity.this, SearchActivity.class);
            intent.putExtra("from_source", fromSource);
            intent.putExtra("keyword", item.name);
            startActivity(intent);

        } else {
            String fromSource = UriRouter.buildSourcePath(v) + "/ItemView";
            //点击了，跳转到详情页
            Intent intent = new Intent(LatestActivity.this, AppDetailActivity.class);
            intent.putExtra("app_id", item.appId);
            intent.putExtra("app_name", item.name);
            intent.putExtra("from_source", fromSource);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest);
        mSection = (SectionHeaderView) findViewById(R.id.section_header);
        mEmptyView = (SimpleEmptyView) findViewById(R.id.empty);
        mListView = (ListView) findViewById(R.id.list);
        mListAdapter = new HotListAdapter();
        mListView.setAdapter(mListAdapter);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //title
        setTitle(R.string.latest_title);
        mSection.setText(R.string.player_latest);

        // The empty view doubles as the loading indicator until onHotAcc hides it or switches it
        // to a message.
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.showLoading();
        X8DataModel.getInstance(this).getServerApi().fetchHotAcc(MiscHelper.getDeviceId(this), this);
    }

    @Override
    public void onHotAcc(int code, List<ServerApi.HotAccItem> data) {
        // A zero code with null or empty data shows a plain "nothing yet" message with no action.
        // A non-zero code shows a retry button that re-issues the same request with this activity
        // as the callback again.
        if (code != 0 || MiscHelper.isEmpty(data)) {
            if (code == 0) {
                mEmptyView.showEmptyMessage(getString(R.string.no_player_latest), false, "", null);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.showEmptyWithAction(R.string.empty_msg_discovery, true, R.string.empty_btn_discovery, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEmptyView.showLoading();
                        X8DataModel.getInstance(LatestActivity.this).getServerApi().fetchHotAcc(MiscHelper.getDeviceId(LatestActivity.this), LatestActivity.this);
                    }
                });
            }
            return;
        }

        // INVISIBLE rather than GONE keeps the view's space in the layout.
        mEmptyView.setVisibility(View.INVISIBLE);
        // The list is replaced in place and then the adapter is notified, so the ListView never
        // sees the list change without a refresh.
        mHotList.clear();
        mHotList.addAll(data);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Activity.setTitle(int) forwards to this overload, so the resource title set in onCreate
     * lands on the support action bar. That bar must already exist, which is why
     * setSupportActionBar runs first.
     */
    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Every row uses the same view type (0 of 1), and an item's position serves as its id.
     */
    private class HotListAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public ServerApi.HotAccItem getItem(int position) {
            return mHotList.get(position);
        }

        @Override
        public int getCount() {
            return mHotList!=null?mHotList.size():0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            final TextView view;
            if (contentView == null) {
                view = createItemView();
            } else {
                view = (TextView)contentView;
            }
            final ServerApi.HotAccItem item = getItem(position);
            view.setText(createMsg(item));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(item, v);
                }
            });
            return view;
        }

        /**
         * Builds one row with 21dp of left padding, 10dp above and below, and none on the right.
         * Sizes are converted to pixels for the current density.
         */
        private TextView createItemView() {
            TextView view = new TextView(LatestActivity.this);
            view.setSingleLine();
            view.setTextSize(14);
            view.setTextColor(LatestActivity.this.getResources().getColor(R.color.dark_gray));
            final int leftPadding = (int) MiscHelper.dpToPx(LatestActivity.this, 21);
            final int rightPadding = (int) MiscHelper.dpToPx(LatestActivity.this, 0);
            final int verticalPadding = (int) MiscHelper.dpToPx(LatestActivity.this, 10);
            view.setPadding(leftPadding, verticalPadding, rightPadding, verticalPadding);
            return view;
        }
    }
}
