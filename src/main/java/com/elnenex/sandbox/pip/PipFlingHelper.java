/*
 * Reads the platform's minimum fling velocity once per instance, then turns a distance and a
 * release speed into an animator duration.
 */
package com.elnenex.sandbox.pip;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.ViewConfiguration;

/**
 * How fast a release must be to count as a fling, and how long a fling's animation takes.
 */
public class PipFlingHelper {
    private static final long MAX_DURATION = 350;
    private final float minFlingVelocity;

    public PipFlingHelper(Context context) {
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /** In pixels per second. */
    public float getMinFlingVelocity() {
        return minFlingVelocity;
    }

    /**
     * Slowing to a stop, the window takes about twice as long as the distance takes at the release
     * speed, at most 350 ms.
     */
    public void apply(ValueAnimator animator, float startValue, float endValue, float velocity) {
        // Speeds below minFlingVelocity count as minFlingVelocity; e.g. 300 px released at 1000
        // px/s (above the minimum) gives 2 * 300 / 1000 = 0.6 s, which the next line caps at 350
        // ms.
        float seconds = 2 * Math.abs(endValue - startValue) / Math.max(Math.abs(velocity), minFlingVelocity);
        animator.setDuration(Math.min(MAX_DURATION, (long) (seconds * 1000)));
    }
}
