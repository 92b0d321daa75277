/*
 * Immutable pairing of a GameBenefit with an integer count; both are fixed at construction and
 * exposed only through getters.
 */
package com.elnenex.sandbox.business.benefit;

import com.elnenex.sandbox.business.exchange.model.GameBenefit;

public class GameBenefitCount {

    private final GameBenefit benefit;
    private final int count;

    public GameBenefitCount(GameBenefit benefit, int count) {
        this.benefit = benefit;
        this.count = count;

    }

    public GameBenefit getBenefit() {
        return benefit;
    }
    public int getCount() {
        return count;
    }
}
