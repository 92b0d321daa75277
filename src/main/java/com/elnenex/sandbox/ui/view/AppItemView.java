/*
 * Builds one list row with an app's icon, name, a description line, a row of tag chips and an
 * AppStateButton. setAppData is the single entry point. It stores the model, loads the icon
 * through Glide and writes the description built from labels, size, package and note. It then
 * refills the tag chips and hands the model to the state button. Tag chips stay as children of the
 * tags container, so binding another app reuses them and hides any surplus.
 */
package com.elnenex.sandbox.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.glide.module.ApkIconModel;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.util.MiscHelper;

public class AppItemView extends LinearLayout {
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    private LinearLayout tagsLayout;
    private AppStateButton stateButton;
    private X8DataModel.AppDataModel appData;

    public AppItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Joins the non-empty discovery labels, each followed by a space, then the formatted size.
     * Without discovery, the package name goes on a second line; a non-empty discovery note is
     * added after a bar. For labels {"new", "", "hot"} and note "x" the result is "new hot ", then
     * the size, then " | x".
     */
    private String buildDescription(X8DataModel.AppDataModel app) {
        StringBuilder sb = new StringBuilder();
        if (app.discovery != null && app.discovery.labels != null) {
            for (String tag : app.discovery.labels) {
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }
                sb.append(tag).append(" ");
            }
        }
        sb.append(MiscHelper.formatSize(app.app_size));
        if (app.discovery == null) {
            sb.append("\r\n").append(app.app_pkg);
        }
        if (app.discovery != null && !TextUtils.isEmpty(app.discovery.note)) {
            sb.append(" | ").append(app.discovery.note);
        }
        return sb.toString();
    }

    /**
     * Reuses the child at index if there is one, otherwise appends a new TextView. Because
     * bindTags asks for indexes in order from zero, a null child only occurs at index == child
     * count, so the appended view lands at that index. Only chips after the first get the 4dp left
     * gap. Colour, background, size and padding are reset on every call, so a reused chip looks
     * like a new one.
     */
    private TextView obtainTagView(int index, int colorId, int bgId) {
        TextView tagView = (TextView)tagsLayout.getChildAt(index);
        if (tagView == null) {
            tagView = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (index != 0) {
                params.leftMargin = (int)MiscHelper.dpToPx(getContext(), 4);
            }
            tagsLayout.addView(tagView, params);
        }
        tagView.setVisibility(View.VISIBLE);
        tagView.setTextSize(12);
        tagView.setTextColor(getResources().getColor(colorId));
        tagView.setBackgroundResource(bgId);
        tagView.setPadding(
                (int)MiscHelper.dpToPx(getContext(), 4), 0,
                (int)MiscHelper.dpToPx(getContext(), 4), 0);
        return tagView;
    }

    /**
     * Uses discovery.tags, not the labels that go into the description. With no discovery or no
     * tags the array is empty, so every existing chip is hidden.
     */
    private void bindTags(X8DataModel.AppDataModel app) {
        String[] tags;
        if (app.discovery != null && app.discovery.tags != null) {
            tags = app.discovery.tags;
        } else {
            tags = new String[]{};
        }
        for (int i = 0; i < tags.length; i++) {
            TextView tagView = obtainTagView(i, R.color.gray,
                    R.drawable.rect_gray);
            tagView.setText(tags[i]);
        }
        // hide tag views left over from a previous binding
        for (int i = tags.length; i < tagsLayout.getChildCount(); i++) {
            TextView tagView = (TextView)(tagsLayout.getChildAt(i));
            if (tagView != null) {
                tagView.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.app_item_view, this, true);
        iconView = (ImageView)findViewById(R.id.icon);
        nameView = (TextView)findViewById(R.id.name);
        descView = (TextView)findViewById(R.id.desc);
        tagsLayout = (LinearLayout)findViewById(R.id.tags);
        stateButton = (AppStateButton) findViewById(R.id.btn);
        // AbsListView.LayoutParams fit a child of a ListView or GridView: full width, with height
        // taken from the content.
        setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
    }

    public void destroy() {
        stateButton.onDestroy();
    }

    public X8DataModel.AppDataModel getAppData() {return appData;}

    /**
     * A non-empty app_icon is loaded as a URI; otherwise Glide gets an ApkIconModel built from
     * shell_pkg, not app_pkg.
     */
    public void setAppData(X8DataModel.AppDataModel app) {
        appData = app;
        if (!TextUtils.isEmpty(app.app_icon)) {
            Glide.with(iconView).load(Uri.parse(app.app_icon)).into(iconView);
        } else {
            Glide.with(iconView).load(new ApkIconModel(app.shell_pkg)).into(iconView);
        }
        nameView.setText(app.app_name);
        descView.setText(buildDescription(app));
        bindTags(app);
        stateButton.setAppDataModel(app);
    }

    /**
     * Hidden tags give the description a 4dp top margin, and shown tags set it back to 0. The cast
     * assumes the description sits in a LinearLayout.
     */
    public void setTagViewEnable(boolean enable) {
        if (enable) {
            tagsLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)descView.getLayoutParams();
            if (params != null) {
                params.topMargin = 0;
                descView.setLayoutParams(params);
            }
        } else {
            tagsLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)descView.getLayoutParams();
            if (params != null) {
                params.topMargin = (int)MiscHelper.dpToPx(getContext(), 4);
                descView.setLayoutParams(params);
            }
        }
    }
}
