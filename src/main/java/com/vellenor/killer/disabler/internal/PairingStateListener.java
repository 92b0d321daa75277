/*
 * Single callback that MainOverlayController.publish calls with its one OverlayState object, which
 * is changed in place between calls.
 */
package com.vellenor.killer.disabler.internal;

/**
 * Receives every state that MainOverlayController publishes, on the main thread.
 */
public interface PairingStateListener {
    void onStateChanged(OverlayState state);
}
