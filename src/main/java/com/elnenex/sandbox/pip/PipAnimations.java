/*
 * Gathers the shared interpolators as constants, so the window's motion and the dismiss target's
 * fades draw on the same few curves.
 */
package com.elnenex.sandbox.pip;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * The curves of the floating window's animations.
 */
public class PipAnimations {
    /** Fast out, slow in: the dismiss target's fades. */
    public static final Interpolator INTERPOLATOR = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    /** Leaves at the finger's speed and slows down. */
    public static final Interpolator FLING_INTERPOLATOR = new PathInterpolator(0f, 0f, 0.2f, 1f);
    /**
     * Snapping reuses the very instance used for the dismiss fades.
     */
    public static final Interpolator SNAP_INTERPOLATOR = INTERPOLATOR;
    /**
     * Same control points as FLING_INTERPOLATOR: fast from the start, easing to the end.
     */
    public static final Interpolator FADE_IN_INTERPOLATOR = new PathInterpolator(0f, 0f, 0.2f, 1f);
    /**
     * Starts slowly and ends at full speed, the reverse of the fade in.
     */
    public static final Interpolator FADE_OUT_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 1f, 1f);
}
