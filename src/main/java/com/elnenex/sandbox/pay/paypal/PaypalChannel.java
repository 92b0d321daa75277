/*
 * Opens order.payData with whatever app handles ACTION_VIEW for that link, and reports through the
 * callback at once. When the link opens, the result carries code 0, plus info naming paypal and
 * the order id. When opening throws, the result is status 4 with code -1 and the exception's class
 * and message, and the info is null. No order is kept, so isProcessing is always false.
 */
package com.elnenex.sandbox.pay.paypal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elnenex.sandbox.pay.PayChannel;
import com.elnenex.sandbox.pay.PayManager;

/**
 * PayPal checkout in the browser: order.payData is the approval link. The payment is then
 * pending (6) until the order query tells whether it was paid.
 */
public class PaypalChannel implements PayChannel {
    private PayChannel.PayCallback callback;

    @Override
    public void setCallback(PayChannel.PayCallback cb) {
        this.callback = cb;
    }

    @Override
    public void startPay(final Activity activity, final PayManager.PayOrder order) {
        PayManager.PayResult result;
        PayManager.PayResultInfo info = null;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(order.payData)));
            result = new PayManager.PayResult(6, 0, "");
            info = new PayManager.PayResultInfo();
            info.payType = "paypal";
            info.orderId = order.orderId;
        } catch (Throwable e) {
            result = new PayManager.PayResult(4, -1, e.getClass().getSimpleName() + "|" + e.getMessage());
        }
        if (callback != null) {
            callback.onPayFinished(order, result, info);
        }
    }

    @Override
    public boolean isProcessing() {
        return false;
    }
}
