/*
 * Collects sharing options through chained setters and passes them to a ShareFragment when share()
 * is called. The activity is held only through a weak reference, so a builder that is kept around
 * does not keep the activity alive. The listener is passed along unchanged for the fragment to
 * report back to.
 */
package com.elnenex.sandbox.share;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ShareBuilder {

    /**
     * A weak reference, so get() returns null once the activity has been garbage collected.
     */
    private WeakReference<Activity> activityRef;
    private ShareListener listener;
    private String title;
    private String imagePath;
    private boolean watermark;
    private String text;
    private String link;

    private ShareBuilder(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public static ShareBuilder create(Activity activity) {
        return new ShareBuilder(activity);
    }

    public ShareBuilder setListener(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareBuilder setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public ShareBuilder setWatermark(boolean watermark) {
        this.watermark = watermark;
        return this;
    }

    public ShareBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public ShareBuilder setLink(String link) {
        this.link = link;
        return this;
    }

    public void share() {
        // Every field is read at this moment, so setters called after share() do not change a
        // fragment that is already shown. Fields that were never set arrive as null or false.
        ShareFragment shareFragment = new ShareFragment(this.text, title, link, imagePath, watermark, listener);
        shareFragment.show(activityRef.get());
    }

    public interface ShareListener {
        void onFailed();
        void onSucceed(String platform);
    }
}
