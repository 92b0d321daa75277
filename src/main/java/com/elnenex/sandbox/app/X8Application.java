/*
 * Sets itself up as the static app context, tracks the front activity through lifecycle callbacks,
 * and creates the app's singletons in a fixed order in onCreate. The background config sync starts
 * only after the account and user-status parts exist, and the remaining parts are created after
 * it. It also holds the floating VM window check, the VM screen teardown and the per-instance app
 * names.
 */
package com.elnenex.sandbox.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.elnenex.sandbox.analytics.AnalyticsManager;
import com.elnenex.sandbox.model.CloudConfig;
import com.elnenex.sandbox.pay.PayManager;
import com.elnenex.sandbox.quickswitch.VMQuickSwitchController;
import com.elnenex.sandbox.pip.PipManager;
import com.elnenex.sandbox.pip.PipOrientationMonitor;
import com.elnenex.sandbox.model.MultiBoxManager;
import com.elnenex.sandbox.model.TutorialModel;
import com.elnenex.sandbox.onekeylogin.OneKeyLoginManager;
import com.elnenex.sandbox.route.RouteRegistry;
import com.elnenex.sandbox.ui.VMHostActivity;
import com.elnenex.sandbox.update.X8Updater;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.user.PretiumManager;
import com.elnenex.sandbox.util.ActivityCallbacks;
import com.elnenex.sandbox.vm.VMEngine;

/**
 * The app: creates and starts the app-wide parts in the order they depend on each other, and
 * keeps the activity in front.
 */
public class X8Application extends Application {
    private static X8Application sInstance;
    private Activity currentActivity;

    public static X8Application getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static Context getContext() {
        return getAppContext();
    }

    /** The resumed activity, or the last one resumed while none is; null once it is destroyed. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getAppContext and getInstance return this app to every part created below.
        // Before onCreate, both return null.
        sInstance = this;
        Utils.init(this);
        registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the tracked activity clears the field, so destroying an older activity
                // doesn't drop the one now in front. A paused activity stays tracked.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
        // CloudConfig is created and loadData is called on the main thread before any other part
        // is started here.
        CloudConfig.initialize(this);
        CloudConfig.getInstance().loadData();
        AppConfig.init(this);
        PretiumManager.init(this);
        AccountManager.getInstance().init();
        // the sync's requests carry the account and VIP status
        new Thread(() -> CloudConfig.getInstance().syncConfig(false), "CloudConfigSync").start();
        AnalyticsManager.init(this);
        OneKeyLoginManager.init(this);
        TutorialModel.initialize(this);
        MultiBoxManager.initialize(this);
        X8Updater.init(this);
        PayManager.init(this);
        RouteRegistry.init(this);
        VMQuickSwitchController.initialize(this);
        new PipOrientationMonitor(this).register();
    }

    /** Shows the floating VM window while the VM runs and its screen is not in front; source asks. */
    public void showPipIfNeeded(String source) {
        Log.d("X8Application", "[showPipIfNeeded] " + source);
        // A non-null rootfs path counts as the VM running, and isInPVMHost being true keeps the
        // window off. This method only ever turns the window on.
        if (VMEngine.getInstance().getRootfsPath() != null && !VMEngine.getInstance().isInPVMHost()) {
            PipManager.getInstance().setVisibleAndRefresh(true);
        }
    }

    /** Before the VM shuts down: its screen goes with it. */
    public void prepareShutdown() {
        // Finishes every open VMHostActivity, using the utility library's lookup by class.
        ActivityUtils.finishActivity(VMHostActivity.class);
    }

    /** The name of VM instance index (0: this app, 1–9: the instance apps s1–s9). */
    public CharSequence getDescription(int index) {
        // Index 0 reads "app_name" and index 4 reads "app_name_s4". The lookup happens at runtime,
        // so an index with no such string resource gets id 0 and returns "".
        int id = getResources().getIdentifier(index == 0 ? "app_name" : "app_name_s" + index, "string", getPackageName());
        return id != 0 ? getString(id) : "";
    }
}
