/*
 * Both fields are final and are set once by the constructor. Listener declares no methods, so any
 * class can implement it.
 */
package com.google.android.vm.model;

// A listener registered on a VM's event bus, and whether a session was current when it was registered.
public class ListenerConfig {

    public interface Listener {
    }

    public final Listener listener;
    public final boolean active;

    public ListenerConfig(Listener listener, boolean active) {
        this.listener = listener;
        this.active = active;
    }
}
