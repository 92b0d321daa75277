/*
 * Drives AdProxyActivity with virtual time on Robolectric's main looper to check when the ad
 * screen gives up. The first test builds the screen from an args bundle. It checks that the screen
 * stays open before its timeout, finishes with result code 6 once the timeout passes, and leaves
 * AdManager with no callback. The second goes through AdManagerEx.onCommonUserOp and checks that
 * the op is only gated once the cloud config lists ad types for it.
 */
package com.elnenex.sandbox.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.elnenex.sandbox.model.CloudConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdProxyActivityTest {
    @Test
    public void endsByItsTimeoutWhenNeitherTypeLoads() {
        Bundle args = new Bundle();
        args.putIntArray("ad_types", new int[] {AdProvider.AD_TYPE_REWARD, AdProvider.AD_TYPE_INTERSTITIAL});
        // The timeout is in seconds: with 3, idling 2 seconds must leave the screen open and the
        // next second must end it.
        args.putInt("ad_timeout", 3);
        args.putString("loading_policy", "stat_loading");
        Activity proxy = Robolectric.buildActivity(AdProxyActivity.class,
                new Intent().putExtra("args", args)).setup().get();
        assertTrue(proxy.findViewById(R.id.content).isShown());
        // idleFor runs only the main-looper tasks due within that much virtual time, so the
        // timeout's delayed task cannot fire early.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(proxy.isFinishing());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(proxy.isFinishing());
        assertEquals(6, shadowOf(proxy).getResultCode());
        assertNull(AdManager.getInstance().getAdCallback());
    }

    @Test
    public void aGatedActionActsAtOnceWithoutAdsAndAfterTheAdScreenOtherwise() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Polls up to 100 times at 100 ms for the cloud config's stored update time, so the test's
        // own puts come after the config's first update; the loop ends quietly if that never shows
        // up.
        for (int i = 0; i < 100 && !app.getSharedPreferences("cloud_config", 0).contains("last_update_time"); i++) {
            Thread.sleep(100);
        }
        List<Integer> results = new ArrayList<>();
        AdResultCallback callback = new AdResultCallback() {
            @Override
            public void onAdPlayStart() {
                // -1 marks the play start in the same list as the result, so one assertion checks
                // both the order and the values.
                results.add(-1);
            }

            @Override
            public void onAdPlayResult(int result) {
                results.add(result);
            }
        };
        // With no user_op_ad_hide_app entry the op answers false and starts nothing, so the caller
        // acts at once.
        assertFalse(AdManagerEx.getInstance().onCommonUserOp("hide_app", callback));
        assertNull(shadowOf(app).getNextStartedActivity());

        CloudConfig.getInstance().put("user_op_ad_hide_app", "reward,interstitial");
        CloudConfig.getInstance().put("user_op_ad_timeout", "5");
        assertTrue(AdManagerEx.getInstance().onCommonUserOp("hide_app", callback));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdProxyActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the test builds the recorded intent into an
        // activity itself; the 5 seconds idled below match the configured timeout.
        Robolectric.buildActivity(AdProxyActivity.class, started).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // the stub never loads: the screen times out (6), which the callers treat as done
        assertEquals(List.of(-1, 6), results);
    }
}
