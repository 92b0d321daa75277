/*
 * Opens Settings screens through a chain of fallbacks: each opener tries its most specific screen
 * and, when start reports failure, moves to a broader one, ending at the top-level Settings page.
 * Wireless debugging falls back to Developer options, and Developer options falls back to About
 * phone.
 */
package com.vellenor.killer.disabler.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Opens the Settings screens the unlock needs: About phone (to turn Developer options on),
 * Developer options scrolled to a key, and Wireless debugging.
 */
public abstract class DeveloperSettingsNavigator {
    public static boolean isDeveloperOptionsEnabled(Context context) {
        // Reads the global flag with 0 as the default, so a device where the setting was never
        // written counts as disabled.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static void openAboutPhone(Context context) {
        openAboutPhoneOrSettings(context);
    }

    public static void openAboutPhoneOrSettings(Context context) {
        if (!start(context, new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS))) {
            start(context, new Intent(Settings.ACTION_SETTINGS));
        }
    }

    public static void openWirelessDebugging(Context context) {
        if (!start(context, new Intent("android.settings.WIRELESS_DEBUGGING_SETTINGS"))) {
            openDeveloperOptions(context, "toggle_adb_wireless");
        }
    }

    public static void openDeveloperOptions(Context context, String highlightKey) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        // The key goes both as a top-level extra and inside the fragment args bundle, so it is
        // present in either place Settings may read it from.
        intent.putExtra(":settings:fragment_args_key", highlightKey);
        Bundle args = new Bundle();
        args.putString(":settings:fragment_args_key", highlightKey);
        intent.putExtra(":settings:show_fragment_args", args);
        if (!start(context, intent)) {
            openAboutPhoneOrSettings(context);
        }
    }

    private static boolean start(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure, such as no activity handling the action, is logged and reported as
            // false so that the caller can fall back.
            AppLog.log("Cannot open " + intent.getAction() + ": " + e.getMessage());
            return false;
        }
    }
}
