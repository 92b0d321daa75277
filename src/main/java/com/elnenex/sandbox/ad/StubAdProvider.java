/*
 * Backend that claims every ad type is supported and cached but never shows anything: showAd
 * returns false and loadAd does nothing, so no callback is fired from here. A caller that gates
 * showAd on hasCachedAd therefore sees the show fail. setupAd reports success, the constructor
 * ignores its argument, and loadAndShowInViewAd hands off to AdProviderDefaults with this
 * instance.
 */
package com.elnenex.sandbox.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

public class StubAdProvider implements AdProvider {
    public StubAdProvider(String TAG) { }

    ////////////////////////////////////// AdProvider //////////////////////////////////////
    @Override
    public void clearAd(int adType) {
    }

    @Override
    public void setAdCallback(AdCallback callback) {
    }

    @Override
    public void loadAd(Activity activity, Bundle args) {
        return;
    }

    @Override
    public boolean showAd(Activity activity, Bundle args) {
        return false;
    }

    @Override
    public boolean isSupportAd(int adType) {
        return true;
    }

    @Override
    public boolean isSupportCachedAd(int adType) {
        return true;
    }

    @Override
    public boolean hasCachedAd(int adType) {
        return true;
    }

    @Override
    public int showOpenOrInstallAppDialog(Activity activity) {
        return 0;
    }

    @Override
    public void requestPermissionIfNecessary(Activity activity) {
        return;
    }

    @Override
    public void openTestUI(Activity activity) {
        return;
    }

    @Override
    public boolean loadAndShowInViewAd(ViewGroup container, Bundle args) {
        return AdProviderDefaults.loadAndShowInViewAd(this, container, args);
    }

    @Override
    public boolean setupAd(Context context) {
        return true;
    }
}
