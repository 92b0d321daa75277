// Stand-in for EasyFloat (com.lzf.easyfloat), which Maven Central does not serve: the system bars' heights, from the
// framework's dimen resources (a Kotlin object, so callers go through INSTANCE).
package com.lzf.easyfloat.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class DisplayUtils {
    public static final DisplayUtils INSTANCE = new DisplayUtils();

    private DisplayUtils() {
    }

    public int getStatusBarHeight(Context context) {
        return dimen(context, "status_bar_height");
    }

    public int getNavigationBarHeight(Context context) {
        return dimen(context, "navigation_bar_height");
    }

    /** The navigation bar's height in the current orientation. */
    public int getNavigationBarCurrentHeight(Context context) {
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return dimen(context, landscape ? "navigation_bar_height_landscape" : "navigation_bar_height");
    }

    private static int dimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
