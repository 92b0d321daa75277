/*
 * Helps the user reach the Wireless debugging screen. buildStepGuide joins three localised step
 * strings for a brand, and openInSplitScreen tries up to five Settings intents in turn, stopping
 * at the first whose startActivity call does not throw. Each attempt adds the adjacent-window flag
 * on API 24 and later, plus NEW_TASK when the context is not an Activity. When Developer Options
 * is off, or the last attempt fails, control passes to
 * DeveloperSettingsNavigator.openAboutPhoneOrSettings.
 */
package com.vellenor.killer.disabler.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.vellenor.killer.disabler.R;
import com.vellenor.killer.disabler.domain.model.BrandType;

public abstract class WirelessDebuggingLauncher {
    /**
     * A null context yields an empty string, and a null brand throws NullPointerException at the
     * switch. The result is three lines joined by newlines with no trailing newline; GENERIC goes
     * to the default branch.
     */
    public static String buildStepGuide(Context context, BrandType brand) {
        if (context == null) return "";
        switch (brand) {
            case XIAOMI:
                return context.getString(R.string.split_xiaomi_step_1) + "\n" +
                       context.getString(R.string.split_xiaomi_step_2) + "\n" +
                       context.getString(R.string.split_xiaomi_step_3);
            case OPPO:
                return context.getString(R.string.split_oppo_step_1) + "\n" +
                       context.getString(R.string.split_oppo_step_2) + "\n" +
                       context.getString(R.string.split_oppo_step_3);
            case VIVO:
                return context.getString(R.string.split_vivo_step_1) + "\n" +
                       context.getString(R.string.split_vivo_step_2) + "\n" +
                       context.getString(R.string.split_vivo_step_3);
            case SAMSUNG:
                return context.getString(R.string.split_samsung_step_1) + "\n" +
                       context.getString(R.string.split_samsung_step_2) + "\n" +
                       context.getString(R.string.split_samsung_step_3);
            default:
                return context.getString(R.string.split_generic_step_1) + "\n" +
                       context.getString(R.string.split_generic_step_2) + "\n" +
                       context.getString(R.string.split_generic_step_3);
        }
    }

    public static void openInSplitScreen(Context context) {
        // Safety Check: Do not open Developer Options if Developer Mode is inactive
        if (!DeveloperSettingsNavigator.isDeveloperOptionsEnabled(context)) {
            AppLog.log("⚠️ Split-screen wireless debugging requires Developer Options! Prompting user to enable Developer Mode first.");
            // In this case no intent is tried, and the method returns right after the handoff.
            DeveloperSettingsNavigator.openAboutPhoneOrSettings(context);
            return;
        }

        // Priority 1: android.settings.WIRELESS_DEBUGGING_SETTINGS
        try {
            Intent intent = new Intent("android.settings.WIRELESS_DEBUGGING_SETTINGS");
            // FLAG_ACTIVITY_LAUNCH_ADJACENT exists from API 24 and only takes effect in
            // split-screen mode; otherwise the screen opens normally.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            // Starting an activity from a non-Activity context needs NEW_TASK, or startActivity
            // throws.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // If no activity handles the action, startActivity throws and control falls through to
            // the next attempt.
            context.startActivity(intent);
            AppLog.log("Launched Wireless Debugging in adjacent window via WIRELESS_DEBUGGING_SETTINGS.");
            return;
        } catch (Exception ignored) {
        }

        // Priority 2: com.android.settings.Settings$WirelessDebuggingActivity
        try {
            // Each attempt returns right after its log line, so a later attempt runs only when
            // every earlier one threw.
            Intent intent = new Intent();
            // Explicit component: where the Settings app lacks this class or does not expose it,
            // startActivity throws and the next attempt runs.
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$WirelessDebuggingActivity"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            AppLog.log("Launched Wireless Debugging in adjacent window via Settings$WirelessDebuggingActivity.");
            return;
        } catch (Exception ignored) {
        }

        // Priority 3: com.android.settings.SubSettings shell fragment with arg field
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.SubSettings"));
            // Names the fragment that SubSettings should show. If SubSettings cannot be started,
            // the quick-settings tile attempt follows.
            intent.putExtra(":settings:show_fragment", "com.android.settings.development.WirelessDebuggingFragment");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            AppLog.log("Launched Wireless Debugging in adjacent window via SubSettings fragment extra.");
            return;
        } catch (Exception ignored) {
        }

        // Priority 4: Quick-Settings Wireless Debugging tile preferences
        try {
            Intent intent = new Intent("android.service.quicksettings.action.QS_TILE_PREFERENCES");
            // Limited to the Settings package; the extra names the Wireless debugging tile whose
            // preferences screen is requested.
            intent.setPackage("com.android.settings");
            intent.putExtra("android.intent.extra.COMPONENT_NAME", new ComponentName("com.android.settings", "com.android.settings.development.qstile.DevelopmentTiles$WirelessDebugging"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            AppLog.log("Launched Wireless Debugging subpage in split-screen / adjacent window.");
            return;
        } catch (Exception ignored) {
        }

        // Priority 5: Launch Developer Options natively with fragment auto-scroll to toggle_adb_wireless
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            }
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // CLEAR_TOP removes any activities above an existing Developer Options instance in its
            // task and brings that instance forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The same key, toggle_adb_wireless, is supplied under several extra names, both at
            // the top level and inside the :settings:show_fragment_args bundle. Whichever of these
            // names the Settings build reads gets the same key.
            intent.putExtra(":settings:fragment_args_key", "toggle_adb_wireless");

            Bundle shellArgs = new Bundle();
            shellArgs.putString(":settings:fragment_args_key", "toggle_adb_wireless");
            shellArgs.putString("extra_fragment_arg_key", "toggle_adb_wireless");
            shellArgs.putString("highlight_key", "toggle_adb_wireless");
            shellArgs.putString("preference_key", "toggle_adb_wireless");
            shellArgs.putString("highlight_menu_key", "toggle_adb_wireless");
            shellArgs.putString("android.provider.extra.SETTINGS_EMBEDDED_DEEP_LINK_HIGHLIGHT_KEY", "toggle_adb_wireless");
            intent.putExtra(":settings:show_fragment_args", shellArgs);

            intent.putExtra("extra_fragment_arg_key", "toggle_adb_wireless");
            intent.putExtra("highlight_key", "toggle_adb_wireless");
            intent.putExtra(":settings:show_fragment_key", "toggle_adb_wireless");
            intent.putExtra("preference_key", "toggle_adb_wireless");
            intent.putExtra("highlight_menu_key", "toggle_adb_wireless");
            intent.putExtra("android.provider.extra.SETTINGS_EMBEDDED_DEEP_LINK_HIGHLIGHT_KEY", "toggle_adb_wireless");

            context.startActivity(intent);
            AppLog.log("Launched Developer Options in split-screen with auto-scroll to 'toggle_adb_wireless'.");
        } catch (Exception e) {
            // Only this last attempt logs its failure before handing over; earlier failures are
            // swallowed without a log line.
            AppLog.log("Failed to launch split-screen Developer Options: " + e.getMessage());
            DeveloperSettingsNavigator.openAboutPhoneOrSettings(context);
        }
    }
}
