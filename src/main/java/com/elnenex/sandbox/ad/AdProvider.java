/*
 * Declares the contract an ad backend fulfils, plus integer ad-type codes that callers pass
 * through a Bundle under "ad_type" and compare against. A caller hands it a callback with
 * setAdCallback, then drives ads with loadAd and showAd, which take an Activity and a Bundle. It
 * uses isSupportAd, isSupportCachedAd and hasCachedAd to decide whether a show can be attempted
 * without loading first. setupAd takes a Context and returns a success flag. Other members cover
 * permission prompts, a test screen, an app-open dialog and ads placed inside a given ViewGroup.
 */
package com.elnenex.sandbox.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

public interface AdProvider {
    /**
     * These values are what AdProxyActivity reads back with mArgs.getInt("ad_type") to pick
     * close-button, splash and reward handling.
     */
    public static final int AD_TYPE_REWARD = 1; // 激励视频
    public static final int AD_TYPE_INTERSTITIAL = 2; // 插屏
    public static final int AD_TYPE_SPLASH = 3; // 闪屏
    public static final int AD_TYPE_POPUP = 4; // 活动弹窗
    public static final int AD_TYPE_POPUP2 = 5; // 蒙层弹窗
    public static final int AD_TYPE_ICON = 6; // 图标

    public void clearAd(int adType);
    public void setAdCallback(AdCallback callback);
    public void loadAd(Activity activity, Bundle args);
    public boolean showAd(Activity activity, Bundle args);
    public boolean isSupportAd(int adType);
    public boolean isSupportCachedAd(int adType);
    public boolean hasCachedAd(int adType);
    public int showOpenOrInstallAppDialog(Activity activity);
    public void requestPermissionIfNecessary(Activity activity);
    public void openTestUI(Activity activity);

    public boolean loadAndShowInViewAd(ViewGroup container, Bundle args);

    public boolean setupAd(Context context);
}
