/*
 * Holds a label, a size and a count, plus an optional extra string.
 */
package com.elnenex.sandbox.vm.message;

public class ShortcutInfo {
    public String label;
    public int size;
    public int count;
    public String extra;
    /**
     * This form leaves extra null.
     */
    public ShortcutInfo(String label, int size, int count) {
        this.label = label;
        this.size = size;
        this.count = count;
    }
    public ShortcutInfo(String label, int size, int count, String extra) {
        this.label = label;
        this.size = size;
        this.count = count;
        this.extra = extra;
    }
}
