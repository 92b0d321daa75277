/*
 * Gives the screen size in pixels from the context's current display metrics, so the values follow
 * the current configuration.
 */
package com.elnenex.sandbox.business.common;

import android.content.Context;

public class DisplayUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
