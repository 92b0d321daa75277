/*
 * Host-side facade over NativeVM. startInit boots the engine on files/rootfs, starts the device
 * bridges and audio server, replays the stored settings, and publishes the guest app list.
 * setVMSetting keeps a Java-side copy of every setting in mSettings, which getDisplaySize and
 * isCameraEnabled read, and sends the value to the engine. loadAppList merges the guest's packages
 * with the rows of AppListDao and posts a sticky AppListResult. shutdown reports through a
 * ShutdownResult event that AbsVMService listens for.
 */
package com.elnenex.sandbox.vm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.blankj.utilcode.util.ImageUtils;
import com.elnenex.sandbox.app.X8Application;
import com.elnenex.sandbox.util.TransformingSharedPreferences;
import com.elnenex.sandbox.vm.db.AppListDao;
import com.elnenex.sandbox.vm.hal.BatteryManagerUtil;
import com.elnenex.sandbox.vm.hal.CameraManagerUtil;
import com.elnenex.sandbox.vm.hal.FullJniUtil;
import com.elnenex.sandbox.vm.hal.LocationManagerUtil;
import com.elnenex.sandbox.vm.hal.SensorManagerUtil;
import com.elnenex.sandbox.vm.message.AppListResult;
import com.elnenex.sandbox.vm.message.ResolutionChanged;
import com.elnenex.sandbox.vm.message.ShutdownResult;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host side of the VM: boots the engine on the guest rootfs, passes settings and keys to it,
 * starts the device bridges and publishes the guest's app list.
 */
public class VMEngine {
    private static final String TAG = "VMEngine";
    private static VMEngine sInstance;
    private static final String SETTINGS = "vm_setting";

    /**
     * Java-side copy of every value sent to the engine; every access locks the map itself, and the
     * native call in setVMSetting is made outside that lock.
     */
    private final Map<String, Object> mSettings = new HashMap<>();
    /**
     * Null until startInit succeeds, so a non-null value means the VM has booted.
     */
    private String mRootfs;
    private boolean mInPVMHost;

    /**
     * One guest app as stored in AppListDao and posted in AppListResult; icon holds the path of a
     * PNG saved under files/vm_icons, and version holds the APK's versionCode.
     */
    public static class AppInfo {
        public String name;
        public String icon;
        public String packageName;
        public String path;
        public int version;
        public int status;
        public boolean root;
        public boolean hide;
        public boolean ball;
        public boolean launcherable;
    }

    public static class DisplaySize {
        public int width;
        public int height;
    }

    public static synchronized VMEngine getInstance() {
        if (sInstance == null) {
            sInstance = new VMEngine();
        }
        return sInstance;
    }

    /** Boots the VM on the guest rootfs; returns the engine's result, 0 on success. */
    public static int startInit(String args) {
        Context context = X8Application.getAppContext();
        VMEngine vm = getInstance();
        String rootfs = new File(context.getFilesDir(), "rootfs").getAbsolutePath();
        // The rootfs path is always files/rootfs in the app's private storage; args is passed to
        // the engine unchanged and logged with the result.
        int ret = NativeVM.boot(rootfs, args);
        Log.d(TAG, "[startInit] " + args + " ret = " + ret);
        if (ret == 0) {
            // set only once booted: getRootfsPath() tells whether the VM runs
            vm.mRootfs = rootfs;
            // The bridges and the audio server start only after a successful boot; when ret is
            // non-zero, none of this block runs.
            BatteryManagerUtil.getInstance().initializeBatteryManager(context);
            CameraManagerUtil.getInstance().initializeCameraManager(context);
            SensorManagerUtil.getInstance().initializeSensorManager(context);
            LocationManagerUtil.getInstance().initializeLocationManager(context);
            FullJniUtil.getInstance().start_pipe();
            VMAudioServer.startAudioServer();
            // Every value stored through getSettings is sent again here, so from boot on, the
            // engine and mSettings hold the stored values that getDisplaySize and isCameraEnabled
            // read.
            for (Map.Entry<String, ?> setting : context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getAll().entrySet()) {
                setVMSetting(setting.getKey(), setting.getValue());
            }
            // Must come after mRootfs is set, because loadAppList scans that path.
            vm.loadAppList(context);
        }
        return ret;
    }

    public static void setVMSetting(String key, Object value) {
        synchronized (getInstance().mSettings) {
            getInstance().mSettings.put(key, value);
        }
        // String.valueOf turns Boolean true into "true" and null into "null".
        NativeVM.setSetting(key, String.valueOf(value));
        if ("resolution".equals(key)) {
            // Posted after mSettings is updated, so a listener calling getDisplaySize already sees
            // the new resolution.
            EventBus.getDefault().post(new ResolutionChanged());
        }
    }

    /** The VM settings; each value written is passed to the engine through SettingValueSink. */
    public static SharedPreferences getSettings(Context context) {
        // Keys pass through unchanged in both directions.
        TransformingSharedPreferences.KeyMapper sameKeys = new TransformingSharedPreferences.KeyMapper() {
            public String toPublicKey(String internalKey) { return internalKey; }
            public String toStorageKey(String publicKey) { return publicKey; }
        };
        // Each call builds a new wrapper over the same "vm_setting" file that startInit replays at
        // boot; the last function returns each value as given.
        return new TransformingSharedPreferences(context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE),
                sameKeys, SettingValueSink.INSTANCE, (key, value) -> value);
    }

    /** Host path of the guest's root file system. */
    public String getRootfsPath() {
        return mRootfs;
    }

    /** Whether the camera is enabled in the VM settings. */
    public boolean isCameraEnabled() {
        synchronized (mSettings) {
            // Only a stored Boolean.TRUE counts; a missing key or the string "true" gives false.
            return Boolean.TRUE.equals(mSettings.get("camera"));
        }
    }

    /**
     * The guest's apps that are not system packages, with the flags saved for them in AppListDao,
     * posted as a sticky AppListResult.
     */
    private void loadAppList(Context context) {
        AppListDao dao = new AppListDao(context);
        List<AppInfo> apps = new ArrayList<>();
        for (PackageScanner.PackageEntry entry : PackageScanner.listInstalledPackages(mRootfs, false)) {
            AppInfo saved = dao.findAppByPackage(entry.packageName);
            // Reusing the stored row keeps the flags saved for the app; a package seen for the
            // first time starts from a blank AppInfo.
            AppInfo app = saved != null ? saved : new AppInfo();
            app.packageName = entry.packageName;
            app.path = entry.codePath;
            // The package name stays the label when the archive cannot be parsed.
            app.name = entry.packageName;
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(entry.codePath, 0);
            if (info != null && info.applicationInfo != null) {
                // getPackageArchiveInfo leaves the source paths unset; setting them lets loadLabel
                // and loadIcon read the APK's resources.
                info.applicationInfo.sourceDir = entry.codePath;
                info.applicationInfo.publicSourceDir = entry.codePath;
                app.name = String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
                app.version = info.versionCode;
                File icon = new File(context.getFilesDir(), "vm_icons/" + entry.packageName + ".png");
                Drawable drawable = info.applicationInfo.loadIcon(context.getPackageManager());
                // The icon path changes only when the PNG was written; otherwise the stored path,
                // or null for a new app, stays.
                if (ImageUtils.save(ImageUtils.drawable2Bitmap(drawable), icon, Bitmap.CompressFormat.PNG)) {
                    app.icon = icon.getAbsolutePath();
                }
            }
            app.launcherable = PackageScanner.hasLauncherActivity(entry.codePath);
            // Update or insert is chosen by whether a row existed when this entry was read.
            if (saved != null) {
                dao.updateApp(app);
            } else {
                dao.insertApp(app);
            }
            apps.add(app);
        }
        // Sticky, so a subscriber that registers later still receives the latest list; each call
        // replaces the previous sticky event.
        EventBus.getDefault().postSticky(new AppListResult(apps));
    }

    /** Installs the APK into the booted guest (the install flow); on success the app list is reloaded. */
    public int installPackage(Context context, String packageName, File apk) {
        // On a non-zero result, the posted list is left as it was.
        int ret = NativeVM.installPackage(packageName, apk);
        if (ret == 0) {
            loadAppList(context);
        }
        return ret;
    }

    /**
     * The VM's display: the "resolution" setting ("WxH") or else the host screen; portrait, or
     * turned when landscape.
     */
    public DisplaySize getDisplaySize(boolean landscape) {
        DisplayMetrics dm = X8Application.getAppContext().getResources().getDisplayMetrics();
        String[] resolution;
        synchronized (mSettings) {
            // With no resolution set, "null".split("x") yields one element, so the host screen is
            // used.
            resolution = String.valueOf(mSettings.get("resolution")).split("x");
        }
        DisplaySize size = new DisplaySize();
        // For "720x1280" the size is 720 by 1280, turned to 1280 by 720 when landscape. Without a
        // setting, min and max of the host metrics give portrait whatever the host's current
        // rotation: a 2340 by 1080 landscape host yields 1080 by 2340.
        size.width = resolution.length == 2 ? Integer.parseInt(resolution[0]) : Math.min(dm.widthPixels, dm.heightPixels);
        size.height = resolution.length == 2 ? Integer.parseInt(resolution[1]) : Math.max(dm.widthPixels, dm.heightPixels);
        if (landscape) {
            int w = size.width;
            size.width = size.height;
            size.height = w;
        }
        return size;
    }

    /** The host's status bar height, the inset a window keeps from the screen's edge. */
    public int getEdgeInset() {
        Resources res = X8Application.getAppContext().getResources();
        // Looks up the platform dimension by name; 0 when it does not exist.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Starts the guest app in the VM; 0 when the engine started it. */
    public int launchApp(String packageName) {
        return NativeVM.launchApp(packageName);
    }

    public void sendKeyEvent(int keyCode, int action) {
        NativeVM.sendKeyEvent(keyCode, action);
    }

    public void showRecentApps() {
        // A down followed by an up, so the guest sees one complete press.
        sendKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, KeyEvent.ACTION_DOWN);
        sendKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, KeyEvent.ACTION_UP);
    }

    public void performFunctionKey() {
        NativeVM.performFunctionKey();
    }

    /** Keeps the apps' flags (root, hide, ball) for the next boot. */
    public void saveAppInfos(List<AppInfo> apps) {
        AppListDao dao = new AppListDao(X8Application.getAppContext());
        for (AppInfo app : apps) {
            if (dao.updateApp(app) != 0) {
                dao.insertApp(app);
            }
        }
    }

    public void toggleMute() {
        VMAudioServer.toggleMute();
    }

    public boolean isMuted() {
        return VMAudioServer.isMute();
    }

    /** Whether the VM's screen is shown full-screen by VMHostActivity. */
    public boolean isInPVMHost() {
        return mInPVMHost;
    }

    public void setInPVMHost(boolean inPVMHost) {
        mInPVMHost = inPVMHost;
    }

    /** Stops the VM; the result goes out as ShutdownResult(succeeded, restart). */
    public void shutdown(boolean restart) {
        // A native result of 0 means success. Under EventBus's default posting mode,
        // AbsVMService.onVMShutdown, and with it onVMExit, runs on this thread before shutdown
        // returns.
        EventBus.getDefault().post(new ShutdownResult(NativeVM.shutdown(restart) == 0, restart));
    }
}
