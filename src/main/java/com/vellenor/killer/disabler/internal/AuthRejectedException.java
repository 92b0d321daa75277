/*
 * Unchecked exception thrown when the peer rejects the first authentication attempt.
 */
package com.vellenor.killer.disabler.internal;

public final class AuthRejectedException extends RuntimeException {
    public AuthRejectedException() {
        super("Initial authentication attempt rejected by peer.");
    }
}
