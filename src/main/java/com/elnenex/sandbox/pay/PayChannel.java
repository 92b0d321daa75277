/*
 * Contract for a payment backend. The backend starts a payment for an order, reports whether one
 * is in progress, and reports its outcome through the single PayCallback it was given.
 */
package com.elnenex.sandbox.pay;

import android.app.Activity;

public interface PayChannel {
    void startPay(final Activity activity, final PayManager.PayOrder order);
    boolean isProcessing();
    void setCallback(PayCallback callback);
    public interface PayCallback {
        void onPayFinished(PayManager.PayOrder order,
                                  PayManager.PayResult result,
                                  PayManager.PayResultInfo info);
    }
}
