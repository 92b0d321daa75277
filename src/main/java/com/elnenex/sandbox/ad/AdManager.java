/*
 * Holds one process-wide ad backend and the single AdCallback slot it reports to. Callers set or
 * clear the callback, then load, show or preload ads by integer type. Config reads go to
 * CloudConfig and tracking goes to AnalyticsManager. The showing flag is only stored here: callers
 * set it, and AdManagerEx reads it so it does not start a second ad.
 */
package com.elnenex.sandbox.ad;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnenex.sandbox.analytics.AnalyticsManager;
import com.elnenex.sandbox.model.CloudConfig;

import java.util.Map;

/**
 * Holds the ad backend and the one AdCallback it reports to; config comes from CloudConfig.
 */
public class AdManager {
    /**
     * A type's number is its index here, so "reward" is 1 and "icon" is 6. Slot 0 is never
     * matched, because parsing starts at 1.
     */
    private static final String[] TYPE_NAMES = {"", "reward", "interstitial", "splash", "popup", "popup2", "icon"};
    private static AdManager sInstance;
    /**
     * The backend is fixed to a StubAdProvider at construction, and every load, show and cache
     * call goes to it.
     */
    private final AdProvider mProvider = new StubAdProvider("AdManager");
    private AdCallback mAdCallback;
    private boolean mAdShowing;

    public static synchronized AdManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdManager();
        }
        return sInstance;
    }

    /** "reward" or "1" style type lists, separated by commas; unknown entries are skipped. */
    public static int[] parseAdTypes(String types) {
        // Null or empty input gives no parts. An empty piece matches no name, so "reward,,2"
        // yields [1, 2].
        String[] parts = TextUtils.isEmpty(types) ? new String[0] : types.split(",");
        int[] result = new int[parts.length];
        int n = 0;
        for (String part : parts) {
            String name = part.trim();
            for (int type = 1; type < TYPE_NAMES.length; type++) {
                // An entry matches by name or by number, and no name equals a number, so each
                // entry adds at most one type. Repeated entries are kept: " splash , 3" gives [3,
                // 3].
                if (TYPE_NAMES[type].equals(name) || Integer.toString(type).equals(name)) {
                    result[n++] = type;
                }
            }
        }
        // Cuts the array down to the matches found; three parts with one unknown give length 2.
        return java.util.Arrays.copyOf(result, n);
    }

    public AdCallback getAdCallback() {
        return mAdCallback;
    }

    public void setAdCallback(AdCallback callback) {
        mAdCallback = callback;
        // The provider gets the same callback, so backend events reach whoever holds the slot.
        // Passing null detaches both.
        mProvider.setAdCallback(callback);
    }

    /** Only the current owner can give up the slot. */
    public void clearAdCallback(AdCallback callback) {
        // This is an identity check, so a receiver that lost the slot cannot clear the newer
        // receiver's callback.
        if (mAdCallback == callback) {
            setAdCallback(null);
        }
    }

    public boolean isAdShowing() {
        return mAdShowing;
    }

    public void setAdShowing(boolean showing) {
        mAdShowing = showing;
    }

    public void loadAd(Activity activity, Bundle args) {
        mProvider.loadAd(activity, args);
    }

    public boolean showAd(Activity activity, Bundle args) {
        return mProvider.showAd(activity, args);
    }

    public boolean hasCachedAd(int adType) {
        return mProvider.hasCachedAd(adType);
    }

    public void clearAd(int adType) {
        mProvider.clearAd(adType);
    }

    /** Loads each listed type the backend caches and doesn't hold yet. */
    public void preloadAd(Activity activity, String adTypes) {
        for (int type : parseAdTypes(adTypes)) {
            // Types the backend can't cache are skipped, and so are types already cached, so
            // repeated calls do not reload an ad that is held.
            if (mProvider.isSupportCachedAd(type) && !mProvider.hasCachedAd(type)) {
                Bundle args = new Bundle();
                args.putInt("ad_type", type);
                mProvider.loadAd(activity, args);
            }
        }
    }

    public String getStringConfig(String key, String defValue) {
        return CloudConfig.getInstance().getStringWithDefault(key, defValue);
    }

    public int getIntConfig(String key, int defValue) {
        return CloudConfig.getInstance().getInt(key, defValue);
    }

    public boolean getBooleanConfig(String key, boolean defValue) {
        return CloudConfig.getInstance().getBoolean(key, defValue);
    }

    public void track(String event, Map<String, String> params) {
        AnalyticsManager.getInstance().track(event, params);
    }

    /** Opens the VIP purchase screen; from names the place that sent the user there. */
    public void startPayCenter(Context context, String from, int flags) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.elnenex.sandbox.ui.NoAdPayActivity"));
        intent.putExtra("from_source", from);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting from a context that is not an
        // activity. The caller's own flags are kept either way.
        intent.addFlags(flags | (context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
        context.startActivity(intent);
    }
}
