/*
 * Pairs a PayManager payment result with its order in two public, unchecked, mutable fields.
 */
package com.elnenex.sandbox.pay.model;

import com.elnenex.sandbox.pay.PayManager;

public class PayOutcome {
    public PayManager.PayResult result;
    public PayManager.PayOrder order;

    public PayOutcome(PayManager.PayResult result, PayManager.PayOrder order) {
        this.result = result;
        this.order = order;
    }
}
