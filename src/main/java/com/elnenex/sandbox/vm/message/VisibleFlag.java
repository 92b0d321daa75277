/*
 * Wraps a single boolean stating whether something is visible.
 */
package com.elnenex.sandbox.vm.message;

public class VisibleFlag {
    public boolean visible;
    public VisibleFlag(boolean visible) {
        this.visible = visible;
    }
}
