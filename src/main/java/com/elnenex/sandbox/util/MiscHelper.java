/*
 * Static helpers for device identity, package data, formatting, soft input, the clipboard and
 * starting activities or the system installer, plus a lazily made singleton. The install id from
 * getUuid feeds getDeviceId and getClientInfo, which adds version data from the package manager
 * and the channel and feature flag from AppConfig. Package lookups go through getPackageInfo,
 * which turns any failure into null so its callers fall back to 0, an empty string or false.
 * Install and uninstall requests all go through startInstaller, which chooses how the request is
 * started.
 */
package com.elnenex.sandbox.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.util.Pair;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ActivityUtils;
import com.elnenex.sandbox.app.AppConfig;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.user.UserProfile;
import com.elnenex.sandbox.vm.BootService;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared across the app, and the process-wide copy of the full-feature state.
 */
public class MiscHelper {
    /**
     * 86,400,000 ms held as a long, so day counts multiply without int overflow: 30 days is
     * 2,592,000,000 ms, which is past the int maximum of 2,147,483,647.
     */
    private static final long DAY_MS = 24L * 3600 * 1000;
    private static MiscHelper sInstance;
    public String fullFeature;

    /**
     * One instance per process, made on the first call under the class lock; the fullFeature field
     * lives on it.
     */
    public static synchronized MiscHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MiscHelper();
        }
        return sInstance;
    }

    /** A random id made on the first call and kept for the life of the install. */
    public static synchronized String getUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        // Synchronized together with commit(), which writes to disk before returning: two first
        // calls cannot create two ids, and markUuidBornTime runs only once, when the id is first
        // made.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).commit();
            UserProfile.markUuidBornTime(context);
        }
        return uuid;
    }

    public static String getDeviceId(Context context) {
        return getUuid(context);
    }

    /**
     * Built fresh on each call; on a first run, the getUuid call here is what creates and stores
     * the id.
     */
    public static ServerApi.ClientInfo getClientInfo(Context context) {
        ServerApi.ClientInfo info = new ServerApi.ClientInfo();
        info.uuid = getUuid(context);
        info.versionCode = getVersionCode(context);
        info.versionName = getVersionName(context);
        info.channel = AppConfig.getInstance().channel;
        info.fullFeature = AppConfig.getInstance().fullFeature;
        return info;
    }

    /**
     * Any lookup failure becomes null, and each caller below maps null to its own default.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** Whole days since the app was first installed. */
    public static int getUsedDays(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Integer division truncates, so an install 47 hours old counts as 1 day.
        return info == null ? 0 : (int) ((System.currentTimeMillis() - info.firstInstallTime) / DAY_MS);
    }

    /** True while the first install is less than the given number of days old. */
    public static boolean isNewUser(Context context, int days) {
        PackageInfo info = getPackageInfo(context);
        // False when package data is missing; with days = 3, an install made 2 days ago gives
        // true.
        return info != null && System.currentTimeMillis() - info.firstInstallTime < days * DAY_MS;
    }

    public static String getCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line starting with either key wins, and only the text after its colon
                // is returned, trimmed. With no such line, or when the read fails, Build.HARDWARE
                // is returned instead.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Throwable ignored) {
        }
        return Build.HARDWARE;
    }

    public static boolean is64Bit() {
        // Reports the bitness of this process, not what the device could run.
        return Process.is64Bit();
    }

    public static boolean isInChina(Context context) {
        // Based on the default locale's country, matched in any case.
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /** MD5 of the text as lower-case hex. */
    public static String hashHex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // The MD5 digest is 16 bytes and "%02x" prints every byte, negative ones included, as
            // two digits, so the result is always 32 characters. A null text or a missing
            // algorithm surfaces as IllegalStateException.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void deleteFile(String path) {
        // The boolean result is dropped, so a missing file raises no error.
        new File(path).delete();
    }

    public static void closeQuietly(Closeable closeable) {
        // Null-safe; any error thrown while closing is swallowed.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
        }
    }

    public static void closeSilently(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable ignored) {
        }
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static float dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static float dp2px(Context context, float dp) {
        // Multiplies by the display density: at a density of 2.75, 16 dp gives 44 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Bytes as B, KB, MB or GB with one decimal above bytes. */
    public static String formatSize(long size) {
        // Below 1024 the raw count is returned: 512 gives "512B".
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 at most up to GB: 1536 gives "1.5KB", while 1 TiB stops at "1024.0GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed, so callers can skip UI work with one check.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** Starts from any context: a non-activity context gets a new task. */
    public static void startActivity(Context context, Intent intent) {
        // The platform refuses to start an activity from a non-activity context without
        // FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Before the process ends: the app's screens close and the VM's service stops. */
    public static void prepareExit(Context context) {
        // All screens are finished first, then BootService is stopped.
        ActivityUtils.finishAllActivities();
        context.stopService(new Intent(context, BootService.class));
    }

    public static boolean isPortrait() {
        // Reads the system resources, not an activity's; any value other than landscape, undefined
        // included, counts as portrait.
        return Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A speed to one decimal place. */
    public static double roundSpeed(double speed) {
        // 3.14159 becomes 31.4159, rounds to 31 and gives 3.1; halves round up, so 2.25 becomes
        // 22.5, rounds to 23 and gives 2.3.
        return Math.round(speed * 10) / 10.0;
    }

    /** A size in bytes as the server writes it. */
    public static double parseSize(String size) {
        // A non-numeric string throws NumberFormatException and a null one throws
        // NullPointerException.
        return Double.parseDouble(size.trim());
    }

    /** Starts the app of the package, if it has a launcher activity. */
    public static void openApp(Context context, String pkg) {
        // The intent is null when the package has no launcher entry, and then nothing happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            startActivity(context, intent);
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip with plain text that has no label.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void showSoftInput(Activity activity, EditText editText) {
        // Focus comes first, because the input method shows the keyboard only for the focused
        // view.
        editText.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Activity activity, EditText editText) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    // ---- accounts ----

    /** 6 to 16 letters, digits or underscores. */
    public static boolean isValidUsername(String username) {
        // The whole string must match: "user_01" passes, "abc12" is too short and "user-01" fails
        // on the hyphen.
        return username != null && username.matches("[A-Za-z0-9_]{6,16}");
    }

    /** The cloud config's switch "hide_invitation". */
    public static boolean shouldHideInvitation(Context context) {
        // False when the cloud config lacks the switch.
        return com.elnenex.sandbox.model.CloudConfig.getInstance().getBoolean("hide_invitation", false);
    }

    /** The cloud config's switch "hide_watermark". */
    public static boolean shouldHideWatermark(Context context) {
        return com.elnenex.sandbox.model.CloudConfig.getInstance().getBoolean("hide_watermark", false);
    }

    /** Lets the user pick an APK file to add; the result comes back to the activity under requestCode. */
    public static void startAddApp(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("application/vnd.android.package-archive");
        // The chooser has no title; the picked file arrives in onActivityResult under requestCode.
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    // Install / uninstall through the system's package installer, for a result: (started, error).
    public static Pair<Boolean, String> installApk(Context context, String path, int requestCode) {
        // Returns (true, null) once the installer has been started, not once the install finishes.
        return startInstaller(context, null, installIntent(path), requestCode);
    }

    public static Pair<Boolean, String> installApkFromFragment(Fragment fragment, String path, int requestCode) {
        return startInstaller(fragment.requireContext(), fragment, installIntent(path), requestCode);
    }

    public static boolean uninstallApp(Context context, String pkg, int requestCode) {
        // Only the started flag is kept; the "package:" URI names the app for the system's
        // uninstall screen.
        return startInstaller(context, null, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)), requestCode).first;
    }

    public static boolean uninstallAppFromFragment(Fragment fragment, String pkg, int requestCode) {
        return startInstaller(fragment.requireContext(), fragment, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)), requestCode).first;
    }

    private static Intent installIntent(String path) {
        // A file URI with the APK MIME type, handed to whatever handles ACTION_VIEW.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
    }

    private static Pair<Boolean, String> startInstaller(Context context, Fragment fragment, Intent intent, int requestCode) {
        try {
            // A fragment takes priority so the result reaches its own onActivityResult. Without
            // one, an activity context starts for a result. Any other context gets a plain start
            // with a new task, and no result comes back.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                startActivity(context, intent);
            }
            return new Pair<>(true, null);
        } catch (Exception e) {
            return new Pair<>(false, e.toString());
        }
    }
}
