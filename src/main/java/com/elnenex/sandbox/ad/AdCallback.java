/*
 * Lists the events an ad backend raises: the load outcome for each ad type, and the open, open
 * failure, reward and close of a shown ad.
 */
package com.elnenex.sandbox.ad;

/**
 * What an ad backend reports about the ad it loads and shows; AdProxyActivity is the receiver.
 */
public interface AdCallback {
    public void onAdLoadSuccess(int adType);
    public void onAdLoadFail(int adType, boolean noNetwork);
    public void onAdOpenFail();
    public void onAdOpened();
    public void onAdRewarded();
    public void onAdClosed();
}
