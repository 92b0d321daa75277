/*
 * Wraps a single boolean stating whether root is on.
 */
package com.elnenex.sandbox.vm.message;

public class RootFlag {
    public boolean rooted;
    public RootFlag(boolean rooted) {
        this.rooted = rooted;
    }
}
