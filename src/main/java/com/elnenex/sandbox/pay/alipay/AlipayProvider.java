/*
 * Runs an Alipay payment for one order and reports the outcome through the stored PayCallback.
 * startPay starts a new thread that calls PayTask.payV2 with the order's payData and maps the
 * returned resultStatus string to a PayManager result code. The callback runs on that worker
 * thread and gets whatever value setCallback last stored. Any thrown exception becomes code 4 with
 * null result info.
 */
package com.elnenex.sandbox.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.elnenex.sandbox.pay.PayChannel;
import com.elnenex.sandbox.pay.PayManager;

import java.util.Map;

public class AlipayProvider implements PayChannel {
    /**
     * Shared by every startPay call and read only when a payment finishes, so a callback set
     * mid-payment still receives that payment's result.
     */
    private PayChannel.PayCallback callback;

    @Override
    public void setCallback(PayChannel.PayCallback cb) {
        this.callback = cb;
    }

    @Override
    public void startPay(final Activity activity, final PayManager.PayOrder order) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> payResult;
                PayManager.PayResult result = null;
                PayManager.PayResultInfo resultInfo = null;
                try {
                    payResult = new PayTask(activity).payV2(order.payData, true);
                    String resultStatus = payResult.get("resultStatus");
                    // Stays -1 when resultStatus is null or not numeric, because parseInt throws
                    // and the throw is swallowed; the mapping below compares strings, so it does
                    // not depend on this value.
                    int resultStatusCode = -1;
                    try {
                        resultStatusCode = Integer.parseInt(resultStatus);
                    } catch(Throwable ignored) {}
                    String memo = payResult.get("memo");
                    // Mapping: "9000" gives 0, "8000" or "6004" give 6, "6001" gives 7, and any
                    // other value, including null, keeps 5; for example "6001" yields PayResult(7,
                    // 6001, memo).
                    int code = 5;
                    if ("9000".equals(resultStatus)) {
                        code = 0;
                    }
                    else if ("8000".equals(resultStatus) || "6004".equals(resultStatus)) {
                        code = 6;
                    }
                    else if ("6001".equals(resultStatus)) {
                        code = 7;
                    }
                    result = new PayManager.PayResult(code, resultStatusCode, memo);
                    resultInfo = new PayManager.PayResultInfo();
                    resultInfo.payType = "alipay";
                    resultInfo.orderId = order.orderId;
                }
                catch (Throwable e) {
                    e.printStackTrace();
                    // The message joins the exception class name and message with "|", and
                    // resultInfo stays null.
                    result = new PayManager.PayResult(4, -1, e.getClass().getSimpleName() + "|" + e.getMessage());
                    resultInfo = null;
                }
                if (AlipayProvider.this.callback != null) {
                    AlipayProvider.this.callback.onPayFinished(order, result, resultInfo);
                }
            }
        }).start();
    }

    @Override
    public boolean isProcessing() {
        // Always false; no in-flight state is tracked.
        return false;
    }
}
