/*
 * Carries a benefit and a count through the GameBenefitCount superclass and adds no fields of its
 * own; ExchangeDetailActivity posts it with count 1.
 */
package com.elnenex.sandbox.business.event;

import com.elnenex.sandbox.business.benefit.GameBenefitCount;
import com.elnenex.sandbox.business.exchange.model.GameBenefit;

/**
 * Posted on the EventBus when an exchange order succeeds: the benefit and how many were taken.
 */
public class ExchangeAwardSuccessEvent extends GameBenefitCount {
    public ExchangeAwardSuccessEvent(GameBenefit benefit, int count) {
        super(benefit, count);
    }
}
