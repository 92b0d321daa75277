/*
 * Shows a player-feed section whose body is one styled line built from the first entry of a
 * hot-acc list. setHotAccList stores the list and renders that entry. Tapping the line, or its
 * name when the entry is clickable, opens the entry: a search by name when appId is 0, otherwise
 * the app detail page. The section header's more action opens the latest list.
 */
package com.elnenex.sandbox.ui.main;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.ui.AppDetailActivity;
import com.elnenex.sandbox.ui.LatestActivity;
import com.elnenex.sandbox.ui.search.SearchActivity;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.widget.SectionHeaderView;

import java.util.List;

public class HotAccAreaView extends LinearLayout implements View.OnClickListener {

    private SectionHeaderView sectionHeader;
    private TextView msgView;
    /**
     * Stored, but only the first element is read.
     */
    private List<ServerApi.HotAccItem> hotAccList;

    public HotAccAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * appId 0 sends the name to search as a keyword instead of opening a detail page.
     */
    private void openItem(ServerApi.HotAccItem item) {
        if (item.appId == 0) {
            Intent intent = new Intent(getContext(), SearchActivity.class);
            intent.putExtra("keyword", item.name);
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), AppDetailActivity.class);
            intent.putExtra("app_id", item.appId);
            intent.putExtra("app_name", item.name);
            intent.putExtra("from_source", HotAccAreaView.class.getSimpleName());
            getContext().startActivity(intent);
        }
    }

    private void initViews() {
        // Inflates into this view with attach set, so the child views exist for the findViewById
        // calls below.
        LayoutInflater.from(getContext()).inflate(R.layout.hot_acc_view, this, true);
        setOrientation(VERTICAL);
        sectionHeader = (SectionHeaderView) findViewById(R.id.section_header);
        sectionHeader.setText(R.string.player_feed);
        sectionHeader.setAction(getContext().getString(R.string.more), false, new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), LatestActivity.class);
                getContext().startActivity(intent);
            }
        });
        msgView = (TextView) findViewById(R.id.msg_view);
        msgView.setOnClickListener(this);
    }

    /**
     * Builds the line in order: title, time in gray, a speed label with the rounded speed in
     * green, then the name. The label and a leading plus sign depend on the raw speed: above 0.0
     * gets the first label and "+", while zero or below gets the second label and no sign. A
     * clickable name becomes a blue ClickableSpan that calls openItem; otherwise the name is gray
     * text.
     */
    private void setMsg(final ServerApi.HotAccItem item) {
        SpannableStringBuilder msg = new SpannableStringBuilder();
        msg.append(item.title).append(" ");
        msg.append(item.time, new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.gray)),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append(" ");
        double speed = MiscHelper.roundSpeed(item.speed);
        if (item.speed > 0.0) {
            msg.append("加速 ").append("+" + speed, new ForegroundColorSpan(
                    ContextCompat.getColor(getContext(), R.color.green)),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append(" ");
        } else {
            msg.append("变速 ").append("" + speed, new ForegroundColorSpan(
                    ContextCompat.getColor(getContext(), R.color.green)),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE).append(" ");
        }
        if (item.clickable) {
            msg.append(item.name, new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            openItem(item);
                        }

                        @Override
                        public void updateDrawState(TextPaint paint) {
                            super.updateDrawState(paint);
                            paint.setColor(ContextCompat.getColor(getContext(), R.color.blue));
                        }
                    }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            msg.append(item.name, new ForegroundColorSpan(
                    ContextCompat.getColor(getContext(), R.color.gray)),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        msgView.setText(msg);
        // The tag lets onClick find the shown entry when the whole line is tapped.
        msgView.setTag(item);
    }

    @Override
    public void onClick(View view) {
        // Before any list arrives the tag is null, so taps do nothing; entries that are not
        // clickable are ignored too.
        ServerApi.HotAccItem item = (ServerApi.HotAccItem) msgView.getTag();
        if (item != null && item.clickable) {
            openItem(item);
        }
    }

    public void setHotAccList(List<ServerApi.HotAccItem> hotAccList) {
        this.hotAccList = hotAccList;
        // A null or empty list leaves the previous message in place.
        if (!MiscHelper.isEmpty(hotAccList)) {
            setMsg(hotAccList.get(0));
        }
    }
}
