/*
 * Holds a list of PayManager orders as one object, keeping the caller's list reference as given.
 */
package com.elnenex.sandbox.pay.model;

import com.elnenex.sandbox.pay.PayManager;

import java.util.List;

public class PayOrderList {
    public List<PayManager.PayOrder> orders;

    public PayOrderList(List<PayManager.PayOrder> orders) {
        this.orders = orders;
    }
}
