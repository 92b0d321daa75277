/*
 * Renders one app as a list card: icon, name, size, tags, category text, cp name, a rank badge for
 * the top three rows and a horizontal screenshot strip. The constructor inflates the layout once,
 * and bind refills every child from an AppDataModel so the card can be recycled by a list adapter.
 * The screenshot strip gets its adapter only after Glide has decoded the first screenshot, whose
 * shape picks the strip's sizing. A tap on the card or on any screenshot opens AppDetailActivity
 * for the bound app. The owner calls onDestroy to release the state button.
 */
package com.elnenex.sandbox.ui.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.glide.module.ApkIconModel;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.ui.AppDetailActivity;
import com.elnenex.sandbox.ui.view.AppStateButton;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.util.UriRouter;

/**
 * 应用卡片视图
 */
public class AppCardView extends LinearLayout implements View.OnClickListener {
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    private LinearLayout tagsLayout;
    private AppStateButton stateButton;
    private TextView categoryView;
    private TextView cpNameView;
    private ImageView orderView;
    private RecyclerView imagesView;
    /**
     * Last app passed to bind. onClick reads it, and the asynchronous screenshot callback compares
     * against it.
     */
    private X8DataModel.AppDataModel appData;
    private final int mode = 0;

    public AppCardView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Joins every non-empty category, each followed by a space, so ["Game", "", "RPG"] gives "Game
     * RPG ". A null discovery or category array gives an empty string.
     */
    private String buildTagText(X8DataModel.AppDataModel appDataModel) {
        StringBuilder tag_text = new StringBuilder();
        if (appDataModel.discovery != null && appDataModel.discovery.categories != null) {
            for (String tag : appDataModel.discovery.categories) {
                if (!TextUtils.isEmpty(tag)) {
                    tag_text.append(tag).append(" ");
                }
            }
        }
        return tag_text.toString();
    }

    private String formatSize(X8DataModel.AppDataModel appData) {
        // Concatenating with "" turns the helper's result into a String for setText.
        return "" + MiscHelper.formatSize(appData.app_size);
    }

    /**
     * Reuses the tag view at index, or creates one when getChildAt returns null for an index past
     * the end. Because addView appends, callers must ask for indexes in order from 0 so the new
     * view lands at the requested index. Style, padding and visibility are applied again on every
     * call, so a reused view that was hidden earlier becomes visible.
     */
    private TextView obtainTagView(int index, int color, int bg) {
        TextView tagView = (TextView) tagsLayout.getChildAt(index);
        if (tagView == null) {
            LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only tags after the first get a 4dp gap on their left.
            if (index != 0) {
                params.leftMargin = (int) MiscHelper.dp2px(getContext(), 4.0F);
            }
            tagView = new TextView(getContext());
            tagsLayout.addView(tagView, params);
        }
        tagView.setVisibility(View.VISIBLE);
        tagView.setTextSize(12.0F);
        tagView.setTextColor(getResources().getColor(color));
        tagView.setBackgroundResource(bg);
        int pad = (int) MiscHelper.dp2px(getContext(), 4.0F);
        tagView.setPadding(pad, 0, pad, 0);
        return tagView;
    }

    /**
     * A missing discovery or tag array is treated as zero tags, which hides every existing tag
     * view.
     */
    private void bindTags(X8DataModel.AppDataModel appData) {
        String[] tags = null;
        if (appData.discovery != null) {
            tags = appData.discovery.tags;
        }
        if (tags == null) {
            tags = new String[0];
        }

        for (int i = 0; i < tags.length; i++) {
            String tag = tags[i];
            TextView tagView = obtainTagView(i, R.color.gray, R.drawable.rect_gray);
            tagView.setText(tag);
        }

        // Leftover views from an earlier bind are hidden, not removed, so later binds can reuse
        // them. For example, binding 2 tags into a layout that holds 4 views hides views 2 and 3.
        for (int i = tags.length; i < tagsLayout.getChildCount(); i++) {
            TextView tagView = (TextView) tagsLayout.getChildAt(i);
            if (tagView != null) {
                tagView.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // attachToRoot is true, so the layout's views become children of this card and the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.list_card_view, this, true);
        setOnClickListener(this);
        iconView = (ImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
        descView = (TextView) findViewById(R.id.desc);
        tagsLayout = (LinearLayout) findViewById(R.id.tags);
        stateButton = (AppStateButton) findViewById(R.id.btn);
        categoryView = (TextView) findViewById(R.id.category);
        cpNameView = (TextView) findViewById(R.id.cp_name);
        orderView = (ImageView) findViewById(R.id.order);
        imagesView = (RecyclerView) findViewById(R.id.imgs);

        // The spacing is 0dp, so screenshots sit edge to edge.
        imagesView.addItemDecoration(new ItemSpaceDecoration((int) MiscHelper.dp2px(getContext(), 0.0F)));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        imagesView.setLayoutManager(layoutManager);
        // AbsListView.LayoutParams is used because the card is a ListView row that fills the row's
        // width.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    public void onDestroy() {
        stateButton.onDestroy();
    }

    public X8DataModel.AppDataModel getAppData() {
        return appData;
    }

    /**
     * index is the row position and only chooses the rank badge. bind expects appData.discovery
     * and its images array to be non-null.
     */
    public void bind(int index, X8DataModel.AppDataModel appData) {
        this.appData = appData;
        // A remote icon URL wins. Otherwise the icon is loaded through ApkIconModel from
        // shell_pkg.
        if (!TextUtils.isEmpty(appData.app_icon)) {
            Glide.with(getContext()).load(Uri.parse(appData.app_icon)).into(iconView);
        } else {
            Glide.with(getContext()).load(new ApkIconModel(appData.shell_pkg)).into(iconView);
        }
        nameView.setText(appData.discovery.appName);
        descView.setText(formatSize(appData));
        bindTags(appData);
        stateButton.setEnabled(!appData.discovery.disabled);
        stateButton.setAppDataModel(appData);
        categoryView.setText(buildTagText(appData));
        cpNameView.setText(appData.discovery.cpName);
        // Rows 0, 1 and 2 get the first, second and third badges. Other rows use INVISIBLE rather
        // than GONE, so the badge keeps its space and the layout stays aligned.
        orderView.setVisibility(View.VISIBLE);
        if (index == 0) {
            orderView.setImageResource(R.drawable.icon_first);
        } else if (index == 1) {
            orderView.setImageResource(R.drawable.icon_second);
        } else if (index == 2) {
            orderView.setImageResource(R.drawable.icon_third);
        } else {
            orderView.setVisibility(View.INVISIBLE);
        }
        // Clearing the strip first stops a recycled card from showing the previous app's
        // screenshots while the new first image is still loading. If the new app has no
        // screenshots, the strip stays empty.
        imagesView.removeAllViews();
        imagesView.setAdapter(null);
        String imagesUrl = null;
        if (appData.discovery.images.length > 0) {
            imagesUrl = appData.discovery.images[0];
        }
        if (!TextUtils.isEmpty(imagesUrl)) {
            // The first image decides whether the strip is laid out for portrait or landscape shots
            Glide.with(getContext()).asBitmap().load(imagesUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // A square image counts as landscape.
                    boolean portrait = resource.getWidth() < resource.getHeight();
                    // A load that finishes after the card was bound to another app is dropped.
                    if (AppCardView.this.appData == appData) {
                        imagesView.setAdapter(new ImageStripAdapter(appData.discovery.images, portrait));
                    }
                }
            });
        }
    }

    /**
     * Sends the same extras as the fragment's row click: app id, app name and a source path built
     * from the clicked view.
     */
    public void onClick(View v) {
        String sourcePath = UriRouter.buildSourcePath(v);
        Intent intent = new Intent(getContext(), AppDetailActivity.class);
        intent.putExtra("app_id", appData.discovery.appId);
        intent.putExtra("app_name", appData.discovery.appName);
        intent.putExtra("from_source", sourcePath);
        getContext().startActivity(intent);
    }

    /**
     * Adds space to the right of each screenshot only.
     */
    private class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public ItemSpaceDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, space, 0);
        }
    }

    private class ImageStripAdapter extends RecyclerView.Adapter<ImageStripAdapter.ImageViewHolder> {
        private String[] urls;
        private boolean portrait;

        public ImageStripAdapter(String[] appImgsUrl, boolean portrait) {
            this.urls = appImgsUrl;
            this.portrait = portrait;
        }

        public void onBindViewHolder(ImageViewHolder viewHolder, int position) {
            ImageView view = viewHolder.imageView;
            // The context is cast to Activity, so the card must be created with an Activity. Loads
            // are skipped once that activity is destroyed.
            if (!MiscHelper.isActivityDestroyed((Activity) getContext())) {
                Glide.with(getContext()).load(urls[position]).into(view);
            }
        }

        public ImageStripAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A screenshot tap is forwarded as a tap on the card, so the source path is
                    // built from the card and not from the image.
                    AppCardView.this.onClick(AppCardView.this);
                }
            });
            // Sizes come from the strip's current width. Portrait: a 900px-wide strip gives
            // 300px-wide items, 450px tall, three per screen. Landscape: the height is computed
            // the same way (450), then the width is reset to the full 900px.
            int width;
            int height;
            int space;
            if (portrait) {
                space = (int) MiscHelper.dp2px(getContext(), 0.0F);
                width = (int) ((float) (imagesView.getWidth() - space * 2) / 3.0F);
                if (width < 0) {
                    width = 0;
                }
                height = (int) ((float) width * 3.0F / 2.0F);
            } else {
                space = (int) MiscHelper.dp2px(getContext(), 0.0F);
                width = (int) ((float) (imagesView.getWidth() - space * 2) / 3.0F);
                if (width < 0) {
                    width = 0;
                }
                height = (int) ((float) width * 3.0F / 2.0F);
                width = imagesView.getWidth();
            }
            // The RecyclerView itself is resized to the item height. The RelativeLayout params
            // assume its parent in list_card_view is a RelativeLayout.
            RelativeLayout.LayoutParams recyclerParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            imagesView.setLayoutParams(recyclerParam);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, height);
            imageView.setLayoutParams(layoutParams);
            return new ImageStripAdapter.ImageViewHolder(imageView);
        }

        /**
         * A null URL array means no items.
         */
        public int getItemCount() {
            int count;
            if (urls == null) {
                count = 0;
            } else {
                count = urls.length;
            }

            // Landscape images are shown one at a time at full width
            if (!portrait && count > 1) {
                count = 1;
            }
            return count;
        }

        private class ImageViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public ImageViewHolder(ImageView imageView) {
                super(imageView);
                this.imageView = imageView;
            }
        }
    }
}
