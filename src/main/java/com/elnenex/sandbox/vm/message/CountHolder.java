/*
 * Wraps a single int count in an object.
 */
package com.elnenex.sandbox.vm.message;

public class CountHolder {
    public int count;
    public CountHolder(int count) {
        this.count = count;
    }
}
