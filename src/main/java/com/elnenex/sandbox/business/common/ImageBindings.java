/*
 * Helpers for images and text in data-bound views. Image loading goes from an ImageBean through
 * loadImage, which derives a solid color drawable, into loadImageUrl, which starts a Glide request
 * only while the view's context is usable. Other helpers attach a refresh listener to a
 * SmartRefreshLayout and apply a ScaleSpan across a TextView's whole text.
 */
package com.elnenex.sandbox.business.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elnenex.sandbox.business.model.ImageBean;
import com.elnenex.sandbox.business.widget.ScaleSpan;

public class ImageBindings {
    public static void bindImage(ImageView imageView, ImageBean image) {
        // A null bean clears the view instead of keeping a recycled image.
        if (image == null) {
            imageView.setImageDrawable(null);
        } else {
            loadImage(imageView, image, null, null);
        }
    }

    public static void loadImage(ImageView imageView, ImageBean image, Drawable errorDrawable, Priority priority) {
        if (image != null) {
            // If parseColor throws on a malformed string, the assignment never happens and black
            // stays.
            int color = Color.BLACK;
            try {
                if (!TextUtils.isEmpty(image.getColor())) {
                    color = Color.parseColor(image.getColor());
                } else {
                    color = imageView.getResources().getColor(android.R.color.black);
                }
            } catch (Exception e) { }
            // The one color drawable is the placeholder, and it is also the error image unless the
            // caller supplied one.
            ColorDrawable colorDrawable = new ColorDrawable(color);
            loadImageUrl(imageView, image.getUrl(), colorDrawable, errorDrawable == null ? colorDrawable : errorDrawable, priority);
        }
    }

    // 第三个参数用作占位图，第四个参数用作加载失败时的图
    @BindingAdapter(value = {"image", "errorDrawable", "placeholderDrawable", "priority"}, requireAll = false)
    public static void loadImageUrl(ImageView imageView, String url, Drawable placeholderDrawable, Drawable errorDrawable, Priority priority) {

        // No request starts for a missing view or context, or when the context is an Activity that
        // is already destroyed.
        if(imageView != null && imageView.getContext() != null
                && !(imageView.getContext() instanceof Activity && ((Activity)imageView.getContext()).isDestroyed())){
            Glide.with(imageView.getContext())
                    .load(url)
                    .error(errorDrawable)
                    .placeholder(placeholderDrawable)
                    .priority(priority == null ? Priority.NORMAL: priority).into(imageView);
        }
    }

    @BindingAdapter("onRefresh")
    public static void bindOnRefresh(SmartRefreshLayout refreshLayout, OnRefreshListener oldListener, OnRefreshListener listener) {
        // Data binding passes both the previous and the new listener value, so the listener is set
        // again only when the bound reference changes.
        if (oldListener != listener) {
            refreshLayout.setOnRefreshListener(listener);
        }
    }

    public static void applyTitleScale(TextView textView) {
        applyTextScale(textView, 1.4f);
    }

    public static void applyTextScale(TextView textView, float scale) {
        // The text is copied into a builder so that one span can cover it from index 0 to its full
        // length before it is set back on the view.
        SpannableStringBuilder sb = new SpannableStringBuilder(textView.getText());
        sb.setSpan(new ScaleSpan(scale), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sb);
    }
}
