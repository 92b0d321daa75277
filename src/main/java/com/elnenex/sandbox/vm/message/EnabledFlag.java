/*
 * Wraps a single boolean stating whether something is enabled.
 */
package com.elnenex.sandbox.vm.message;

public class EnabledFlag {
    public boolean enabled;
    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
