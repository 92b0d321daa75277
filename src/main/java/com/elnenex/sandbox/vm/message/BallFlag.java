/*
 * Wraps a single boolean stating whether the ball is shown.
 */
package com.elnenex.sandbox.vm.message;

public class BallFlag {
    public boolean ballShown;
    public BallFlag(boolean ballShown) {
        this.ballShown = ballShown;
    }
}
