/*
 * A single SDK check that is true only on API level 25 (N_MR1) and false on every other version,
 * older or newer.
 */
package com.elnenex.sandbox.util;

import android.os.Build;

/**
 * Checks of the system the app runs on.
 */
public class SystemUtil {
    /** Toasts shown with an activity context fail on Android 7.1 (the window token goes stale), so it takes the app context. */
    public static boolean shouldUseAppContext() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }
}
