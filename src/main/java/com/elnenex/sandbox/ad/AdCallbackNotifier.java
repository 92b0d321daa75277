/*
 * Static helpers named after each ad event (load success or failure, open failure, opened,
 * rewarded, closed), each taking an AdCallback; every method body is empty, so calls return
 * without touching the callback.
 */
package com.elnenex.sandbox.ad;

public final class AdCallbackNotifier {
    public static void notifyAdLoadSuccess(AdCallback callback, int adType) {
    }

    public static void notifyAdLoadFail(AdCallback callback, int adType, boolean showRetry) {
    }

    public static void notifyAdOpenFail(AdCallback callback) {
    }

    public static void notifyAdOpened(AdCallback callback) {
    }

    public static void notifyAdRewarded(AdCallback callback) {
    }

    public static void notifyAdClosed(AdCallback callback) {
    }
}
