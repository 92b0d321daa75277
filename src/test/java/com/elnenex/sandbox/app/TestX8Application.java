/*
 * Wraps X8Application for Robolectric tests, which pick it up by its "Test" prefix. onCreate
 * brings the AppServer up before the app's own startup runs. afterTest nulls each listed static
 * singleton field through reflection, so the next test's getInstance calls build fresh instances.
 * The other two lifecycle hooks do nothing.
 */
package com.elnenex.sandbox.app;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import server.AppServer;

/**
 * The host's part around X8Application (Robolectric uses a "Test" + name class of the manifest's
 * Application): the device's network has the server stand-in before the app starts, and after each
 * test the process ends, so the app-wide parts that start once per process start again.
 */
public class TestX8Application extends X8Application implements TestLifecycleApplication {
    /** The one-per-process instances, as class and field name; each issue adds the parts it starts. */
    private static final String[][] PROCESS_STATE = {
            {"com.elnenex.sandbox.model.CloudConfig", "instance"},
            {"com.elnenex.sandbox.user.PretiumManager", "instance"},
            {"com.elnenex.sandbox.analytics.AnalyticsManager", "sInstance"},
            {"com.elnenex.sandbox.onekeylogin.OneKeyLoginManager", "sInstance"},
            {"com.elnenex.sandbox.model.MultiBoxManager", "instance"},
            {"com.elnenex.sandbox.update.X8Updater", "sInstance"},
            {"com.elnenex.sandbox.model.X8DataModel", "sInstance"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
            {"com.elnenex.sandbox.vm.VMEngine", "sInstance"},
            {"com.elnenex.sandbox.business.mission.event.MissionManager", "instance"},
            {"com.elnenex.sandbox.ad.AdManager", "sInstance"},
            {"com.elnenex.sandbox.ad.AdManagerEx", "sInstance"},
            {"com.elnenex.sandbox.pay.PayManager", "instance"},
            {"com.elnenex.sandbox.model.TutorialModel", "instance"},
            {"com.elnenex.sandbox.route.RouteRegistry", "instance"},
            {"com.elnenex.sandbox.quickswitch.VMQuickSwitchController", "instance"},
            {"com.elnenex.sandbox.pip.PipManager", "instance"},
    };

    @Override
    public void onCreate() {
        // AppServer.start runs before super.onCreate so it already answers when the app's startup
        // begins; its checked exception is wrapped because onCreate cannot declare it.
        try {
            AppServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Each entry is a class name and a static field name. A renamed or missing class or field
        // throws ReflectiveOperationException, which is rethrown, so the list fails loudly instead
        // of drifting from the code.
        for (String[] state : PROCESS_STATE) {
            try {
                Field field = Class.forName(state[0]).getDeclaredField(state[1]);
                // setAccessible lets the write reach non-public fields; set(null, null) writes a
                // static field, so no owning instance is passed.
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
