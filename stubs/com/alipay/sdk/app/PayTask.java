// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android, not served): the payment
// service can't be had here, so every payment ends unpaid with the SDK's "payment failed" status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Ignores orderInfo and showLoading, which the real SDK uses.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "payment service not available");
        result.put("result", "");
        return result;
    }
}
