/*
 * Drives update checks through the XUpdate library and serves as that library's HTTP service,
 * answering its request on a worker thread with the app server's reply. The constructor registers
 * this object globally with XUpdate, so it must exist before a check runs. checkUpdate records
 * whether the user asked and resets the failure flag before each check. The parser and failure
 * listener are handed this object and can reach setFailed, isFromUser and the version-offer
 * helpers, which keep the last offered version and time in the "update" preferences.
 */
package com.elnenex.sandbox.update;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.elnenex.sandbox.model.ServerApi;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.IOException;
import java.util.Map;

/**
 * The updater that X8Updater loads: asks the app server's "checkupdate/" through the update library,
 * whose reply X8UpdateParser reads and whose failures X8UpdateFailureListener reports. A periodic
 * update is offered again once a day, or at once when the version is another one.
 */
public class X8UpdaterImpl implements X8Updater.IX8Updater, IUpdateHttpService {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long PERIOD_MS = 24 * 3600 * 1000L;
    private final Context mContext;
    private final SharedPreferences mPrefs;
    private boolean mFromUser;
    private boolean mFailed;
    private int mDownloadPolicy;

    public X8UpdaterImpl(Context context) {
        // Holds the application context rather than any activity passed to checkUpdate.
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences("update", Context.MODE_PRIVATE);
        XUpdate.get().setOnUpdateFailureListener(new X8UpdateFailureListener(this)).setIUpdateHttpService(this);
    }

    /** silent: no prompt, the update downloads at once. */
    @Override
    public void checkUpdate(Activity activity, boolean fromUser, boolean silent) {
        mFromUser = fromUser;
        mFailed = false;
        // The fixed relative URL "checkupdate/" comes back to asyncPost, which passes it to
        // ServerApi.
        XUpdate.newBuild(activity).updateUrl("checkupdate/").isAutoMode(silent).updateParser(new X8UpdateParser(this))
                .updateDownloader(new X8UpdateDownloader(mContext)).update();
    }

    @Override
    public boolean checkUpdate(Activity activity) {
        // Starts a check that is neither from the user nor silent, and always returns true; the
        // result arrives later.
        checkUpdate(activity, false, false);
        return true;
    }

    @Override
    public boolean isFailed() {
        return mFailed;
    }

    public void setFailed(boolean failed) {
        mFailed = failed;
    }

    public boolean isFromUser() {
        return mFromUser;
    }

    public boolean isShowUpdate(String version) {
        // True when the version differs from the stored one or a day has passed since offered_at.
        // For example, the same version offered 23 hours ago gives false and 25 hours gives true.
        // With nothing stored, offered_at 0 makes the gap huge, so the answer is true.
        return !version.equals(mPrefs.getString("version", ""))
                || System.currentTimeMillis() - mPrefs.getLong("offered_at", 0) >= PERIOD_MS;
    }

    /** Keeps the time a periodic update was last offered while it is the same version. */
    public void setUpdateVersionInfo(String version, boolean periodic) {
        // A non-periodic offer always restamps. A periodic one restamps only when isShowUpdate
        // holds, so repeating the same version within the day keeps the earlier time.
        if (!periodic || isShowUpdate(version)) {
            mPrefs.edit().putString("version", version).putLong("offered_at", System.currentTimeMillis()).apply();
        }
    }

    /** How the update is fetched: 0 by default, 1 and 2 for the server's update sources 100 and 200. */
    public void setDownloadPolicy(int policy) {
        // Only stored here.
        mDownloadPolicy = policy;
    }

    @Override
    public void asyncPost(String url, Map<String, Object> params, Callback callback) {
        // The network call runs off the calling thread, and only the url is sent. The library's
        // callback is invoked on this worker thread.
        new Thread(() -> {
            String json = new ServerApi(mContext).checkUpdate(url);
            // A null reply becomes an IOException so the library takes its error path.
            if (json != null) {
                callback.onSuccess(json);
            } else {
                callback.onError(new IOException("no answer from " + url));
            }
        }, "UpdateCheck").start();
    }
}
