/*
 * A single SDK check that is true from API level 30 (VERSION_CODES.R) upward and false below it.
 */
package com.elnenex.sandbox.util;

import android.os.Build;

/**
 * Checks of the device the app runs on.
 */
public class DeviceUtil {
    /** From Android 11 windows no longer hide the status bar through FLAG_FULLSCREEN (it is deprecated there). */
    public static boolean isFullscreenUnsupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
