/*
 * Starts ad flows for user actions and missions by launching AdProxyActivity with the ad types and
 * a timeout, then routes the result back. Only one flow is tracked at a time. startAd stores the
 * caller's callback and source, and onAdResult takes them, tracks the result and calls back once.
 */
package com.elnenex.sandbox.ad;

import android.content.Intent;
import android.os.Bundle;

import com.elnenex.sandbox.app.AppConfig;
import com.elnenex.sandbox.app.X8Application;
import com.elnenex.sandbox.user.PretiumManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad flows for user actions: the ad types of an action come from config "user_op_ad_<action>",
 * and AdProxyActivity's result code goes to the caller's AdResultCallback.
 */
public class AdManagerEx {
    private static AdManagerEx sInstance;
    private AdResultCallback mResultCallback;
    private String mFrom;

    public static synchronized AdManagerEx getInstance() {
        if (sInstance == null) {
            sInstance = new AdManagerEx();
        }
        return sInstance;
    }

    /**
     * Returns false when no ad starts (ads off, VIP, no types for the action, an ad already
     * showing): the caller then acts at once and the callback is never called.
     */
    public boolean onCommonUserOp(String action, AdResultCallback callback) {
        if (!AppConfig.getInstance().isAdEnabled() || PretiumManager.getInstance().isActive()) {
            return false;
        }
        // The config key is "user_op_ad_" followed by the action. A missing key gives "", which
        // parses to no types, so the method returns false.
        int[] adTypes = AdManager.parseAdTypes(AdManager.getInstance().getStringConfig("user_op_ad_" + action, ""));
        if (adTypes.length == 0 || AdManager.getInstance().isAdShowing()) {
            return false;
        }
        startAd(adTypes, action, callback);
        return true;
    }

    public void onWatchAdMission(String adType, String fromSource) {
        int[] adTypes = AdManager.parseAdTypes(adType);
        if (adTypes.length > 0 && !AdManager.getInstance().isAdShowing()) {
            // Mission ads have no callback. Their result is only tracked, under the source
            // "mission/" plus fromSource.
            startAd(adTypes, "mission/" + fromSource, null);
        }
    }

    /** Called by AdProxyActivity as it finishes with its result code. */
    void onAdResult(int result) {
        // The slot is emptied before the callback runs, so a callback that starts a new flow keeps
        // its newly stored callback.
        AdResultCallback callback = mResultCallback;
        mResultCallback = null;
        Map<String, String> params = new HashMap<>();
        // String.valueOf turns a source that was never set into "null" instead of failing.
        params.put("from", String.valueOf(mFrom));
        params.put("result", Integer.toString(result));
        AdManager.getInstance().track("ad_play_result", params);
        if (callback != null) {
            callback.onAdPlayResult(result);
        }
    }

    private void startAd(int[] adTypes, String from, AdResultCallback callback) {
        // If startAd runs again before a result arrives, it replaces this callback and source, and
        // the earlier caller gets no result.
        mResultCallback = callback;
        mFrom = from;
        Bundle args = new Bundle();
        args.putIntArray("ad_types", adTypes);
        args.putInt("ad_timeout", AdManager.getInstance().getIntConfig("user_op_ad_timeout", 10));
        args.putString("loading_policy", "stat_loading");
        Intent intent = new Intent(X8Application.getAppContext(), AdProxyActivity.class);
        intent.putExtra("args", args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        X8Application.getAppContext().startActivity(intent);
        // startActivity returns before the proxy screen appears, so onAdPlayStart runs right after
        // the launch is requested.
        if (callback != null) {
            callback.onAdPlayStart();
        }
    }
}
