/*
 * Both flags are public and mutable. The constructor sets them, and readers decide from them
 * whether to start the VM again.
 */
package com.elnenex.sandbox.vm.message;

/**
 * The result of a VM shutdown: whether it succeeded, and whether a restart was asked for.
 */
public class ShutdownResult {
    public boolean succeeded;
    public boolean restart;
    public ShutdownResult(boolean succeeded, boolean restart) {
        this.succeeded = succeeded;
        this.restart = restart;
    }
}
