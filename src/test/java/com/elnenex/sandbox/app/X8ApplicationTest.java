/*
 * Checks what X8Application sets up at start under Robolectric. It covers the application
 * singleton and context, AppConfig's channel, feature and version values, an initial CloudConfig
 * and an inactive PretiumManager. It also checks that the app tracks the resumed activity and
 * drops it after destroy. The second test makes the install look fresh and checks that UserProfile
 * counts it as recent.
 */
package com.elnenex.sandbox.app;

import android.app.Activity;

import com.elnenex.sandbox.model.CloudConfig;
import com.elnenex.sandbox.ui.MainActivity;
import com.elnenex.sandbox.user.PretiumManager;
import com.elnenex.sandbox.user.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class X8ApplicationTest {

    @Test
    public void startsTheAppWidePartsAndKeepsTheActivityInFront() {
        X8Application app = X8Application.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertSame(app, X8Application.getAppContext());
        // the parts are up: the config, the channel (none in the package: the default), the VIP state
        assertEquals("cn", AppConfig.getInstance().channel);
        assertEquals("apk_open", AppConfig.getInstance().fullFeature);
        // the manifest's version, recorded in the version history
        assertEquals("1.3.1.3.48", AppConfig.getInstance().versionHistory);
        assertNotNull(CloudConfig.getInstance());
        assertFalse(PretiumManager.getInstance().isActive());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = main.get();
        // setup() runs create, start and resume, so the app's current activity is the resumed
        // MainActivity; after pause, stop and destroy it goes back to null.
        assertSame(activity, app.getCurrentActivity());
        main.pause().stop().destroy();
        assertNull(app.getCurrentActivity());
    }

    @Test
    public void theDeviceIdMadeAtTheFirstStartMarksARecentInstall() {
        X8Application app = X8Application.getInstance();
        // The package info's first install time is set to now before MainActivity starts, so the
        // check below sees an install made moments ago.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(UserProfile.isRecentInstall(app));
    }
}
