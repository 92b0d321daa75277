/*
 * Carries one bounds change as a plain object; obtain always builds a new instance, so nothing is
 * pooled or reused.
 */
package com.elnenex.sandbox.pip;

/**
 * The arguments of one bounds change that PipMotionController sends to the main looper: the bounds
 * in obj, a duration or an offset in arg1 and arg2.
 */
public class BoundsMessage {
    public Object obj;
    public int arg1;
    public int arg2;

    public static BoundsMessage obtain() {
        return new BoundsMessage();
    }
}
