/*
 * Checks that CloudConfig pulls flags from the local server's config map no more than once a day
 * unless a sync is forced, and that AppConfig takes its feature switches from those flags. Before
 * each test it waits up to about 10 s (100 rounds of 100 ms) for the app's own start-up sync to
 * write "last_update_time" to the "cloud_config" preferences, so the test's syncs do not race it.
 * After each test the server's map is cleared so its values do not reach the next test.
 */
package com.elnenex.sandbox.model;

import android.content.Context;

import com.elnenex.sandbox.app.AppConfig;
import com.umeng.cconfig.UMRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    private AppServer server;
    private Context app;

    @Before
    public void waitForTheStartSync() throws Exception {
        server = AppServer.start();
        app = RuntimeEnvironment.getApplication();
        // the app's own sync at start runs on a worker thread: let it finish first
        for (int i = 0; i < 100 && !app.getSharedPreferences("cloud_config", 0).contains("last_update_time"); i++) {
            Thread.sleep(100);
        }
    }

    @After
    public void clearServerConfig() {
        server.config.clear();
    }

    @Test
    public void syncsFromTheServerAtMostOnceADayAndTheFlagsFollow() {
        CloudConfig config = CloudConfig.getInstance();
        assertTrue(app.getSharedPreferences("cloud_config", 0).contains("last_update_time"));
        server.config.put("enable_multivm", false);
        server.config.put("full_feature", false);
        // Right after the start-up sync, an unforced sync fetches nothing, so the flag keeps the
        // default true even though the server now says false.
        config.syncConfig(false);
        assertTrue(config.getBoolean("enable_multivm", true));

        // A forced sync fetches at once, and the server's false wins.
        config.syncConfig(true);
        assertFalse(config.getBoolean("enable_multivm", true));
        // AppConfig reads the synced flags when it is initialised: full_feature false gives
        // "cloud_close" and multi-VM turns off, while the third plugin flag, which the server did
        // not set, stays on.
        AppConfig.init(app);
        assertEquals("cloud_close", AppConfig.getInstance().fullFeature);
        assertFalse(AppConfig.getInstance().isMultiVmEnabled());
        assertTrue(AppConfig.getInstance().isThirdPluginEnabled());
    }

    @Test
    public void keysTheSavedConfigLacksComeFromTheRemoteConfig() {
        // A key the saved config lacks is answered from the remote config defaults, here "false".
        // Once the server supplies the key, the next forced sync makes the server's value win.
        UMRemoteConfig.getInstance().setDefaults(Collections.singletonMap("enable_play", "false"));
        CloudConfig.getInstance().syncConfig(true);
        assertFalse(CloudConfig.getInstance().getBoolean("enable_play", true));
        server.config.put("enable_play", true);
        CloudConfig.getInstance().syncConfig(true);
        assertTrue(CloudConfig.getInstance().getBoolean("enable_play", false));
        // Replaces the "false" default so it does not carry into later tests in the same process.
        UMRemoteConfig.getInstance().setDefaults(Collections.singletonMap("enable_play", ""));
    }
}
