package com.elnenex.sandbox.vm.message;

/**
 * Holds two independent booleans, kept in constructor order.
 */
public class DualFlag {
    public boolean first;
    public boolean second;
    public DualFlag(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
