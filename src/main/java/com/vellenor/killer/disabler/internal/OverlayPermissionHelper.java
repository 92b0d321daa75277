/*
 * Static helpers for the overlay pairing way. They check and request the draw-over-apps
 * permission, open Developer options at the Settings overlay switch, record that its guide was
 * seen, and stop PairingOverlayService.
 */
package com.vellenor.killer.disabler.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The overlay pairing way's gates: "Display over other apps", the Developer option "Allow screen
 * overlays on Settings" and its first-time guide flag; and the overlay service's stop.
 */
public abstract class OverlayPermissionHelper {
    public static boolean canDrawOverlays(Context context) {
        // Below Android 6 the permission is granted at install, so it always counts as granted
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void requestOverlayPermission(Context context) {
        // The package URI opens this app's own entry instead of the full list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.log("Cannot open the overlay permission screen: " + e.getMessage());
        }
    }

    public static void markOverlayGuideVisited(Context context) {
        // apply writes asynchronously; this code only ever sets the flag to true.
        context.getSharedPreferences("phantom_overlay_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_has_visited_settings_overlay_guide", true).apply();
    }

    public static void openSettingsOverlayOption(Context context) {
        // Goes through the Developer options opener, so its fallbacks apply when that screen
        // cannot open.
        DeveloperSettingsNavigator.openDeveloperOptions(context, "overlay_settings");
    }

    public static void stopOverlayService(Context context) {
        context.stopService(new Intent(context, PairingOverlayService.class));
    }
}
