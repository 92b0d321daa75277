/*
 * Event carrying one boolean, accepted, which is set once in the constructor.
 */
package com.elnenex.sandbox.model.apps;

public class FlagEvent {
    public FlagEvent(boolean b) {
        accepted = b;
    }

    public boolean accepted;
}
