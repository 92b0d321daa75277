package com.elnenex.sandbox.vm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;

import com.blankj.utilcode.util.Utils;
import com.elnenex.sandbox.vm.hal.BatteryManagerUtil;
import com.elnenex.sandbox.vm.message.AppListResult;
import com.elnenex.sandbox.vm.message.DualFlag;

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
    private static final VMEngine sInstance = new VMEngine();

    private final Map<String, Object> mSettings = new HashMap<>();
    private String mRootfs;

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

    public static VMEngine getInstance() {
        return sInstance;
    }

    public static VMEngine b0() {
        return sInstance;
    }

    /** Boots the VM on the guest rootfs; returns the engine's result, 0 on success. */
    public static int startInit(String args) {
        Context context = Utils.getApp();
        VMEngine vm = getInstance();
        vm.mRootfs = new File(context.getFilesDir(), "rootfs").getAbsolutePath();
        int ret = NativeVM.boot(vm.mRootfs, args);
        Log.d(TAG, "[startInit] " + args + " ret = " + ret);
        if (ret == 0) {
            BatteryManagerUtil.getInstance().initializeBatteryManager(context);
            vm.loadAppList(context);
        }
        return ret;
    }

    public static void setVMSetting(String key, Object value) {
        synchronized (sInstance.mSettings) {
            sInstance.mSettings.put(key, value);
        }
        NativeVM.setSetting(key, String.valueOf(value));
    }

    /** Host path of the guest's root file system. */
    public String l0() {
        return mRootfs;
    }

    /** Whether the camera is enabled in the VM settings. */
    public boolean m1() {
        synchronized (mSettings) {
            return Boolean.TRUE.equals(mSettings.get("camera"));
        }
    }

    /** The guest's apps that are not system packages, posted as a sticky AppListResult. */
    private void loadAppList(Context context) {
        List<AppInfo> apps = new ArrayList<>();
        for (PackageScanner.PackageEntry entry : PackageScanner.listInstalledPackages(mRootfs, false)) {
            AppInfo app = new AppInfo();
            app.packageName = entry.packageName;
            app.path = entry.codePath;
            app.name = entry.packageName;
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(entry.codePath, 0);
            if (info != null && info.applicationInfo != null) {
                info.applicationInfo.sourceDir = entry.codePath;
                info.applicationInfo.publicSourceDir = entry.codePath;
                app.name = String.valueOf(info.applicationInfo.loadLabel(context.getPackageManager()));
                app.version = info.versionCode;
            }
            app.launcherable = PackageScanner.hasLauncherActivity(entry.codePath);
            apps.add(app);
        }
        EventBus.getDefault().postSticky(new AppListResult(apps));
    }

    /** The VM's display follows the host screen: portrait, or turned when landscape. */
    public DisplaySize getDisplaySize(boolean landscape) {
        DisplayMetrics dm = Utils.getApp().getResources().getDisplayMetrics();
        DisplaySize size = new DisplaySize();
        size.width = Math.min(dm.widthPixels, dm.heightPixels);
        size.height = Math.max(dm.widthPixels, dm.heightPixels);
        if (landscape) {
            int w = size.width;
            size.width = size.height;
            size.height = w;
        }
        return size;
    }

    /** The host's status bar height, the inset a window keeps from the screen's edge. */
    public int getEdgeInset() {
        Resources res = Utils.getApp().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void sendKeyEvent(int keyCode, int action) {
        NativeVM.sendKeyEvent(keyCode, action);
    }

    public void showRecentApps() {
        sendKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, KeyEvent.ACTION_DOWN);
        sendKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, KeyEvent.ACTION_UP);
    }

    public void performFunctionKey() {
        NativeVM.performFunctionKey();
    }

    /** Stops the VM; the result goes out as DualFlag(succeeded, restart). */
    public void shutdown(boolean restart) {
        EventBus.getDefault().post(new DualFlag(NativeVM.shutdown(restart) == 0, restart));
    }
}
