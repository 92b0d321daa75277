/*
 * Checks the updater's decisions against a local release server. Setup writes a three-byte APK
 * into the server's download root, publishes it one version code above the installed app, and
 * registers the test on the default EventBus so every CheckUpdateResultEvent lands in events.
 * check() clears events, starts a check and polls until a result arrives. Each test edits the
 * release between checks to steer the next decision, and teardown clears it.
 */
package com.elnenex.sandbox.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.elnenex.sandbox.update.event.CheckUpdateResultEvent;
import com.elnenex.sandbox.util.MiscHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.AppServer;
import server.DownloadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class X8UpdaterTest {
    /**
     * Copy-on-write because the subscriber can run on whichever thread posts the result, while the
     * test thread polls and reads the list.
     */
    private final List<CheckUpdateResultEvent> events = new CopyOnWriteArrayList<>();
    private DownloadServer server;
    private Activity activity;
    private int versionCode;

    @Subscribe
    public void onCheckUpdateResult(CheckUpdateResultEvent event) {
        events.add(event);
    }

    @Before
    public void releaseANewerVersion() throws Exception {
        server = AppServer.start().downloads;
        Files.write(new File(server.root, "app-2.apk").toPath(), new byte[]{1, 2, 3});
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        versionCode = MiscHelper.getVersionCode(activity);
        server.release.put("file", "app-2.apk");
        server.release.put("versionName", "2.0");
        server.release.put("updateLog", "Faster start");
        server.release.put("versionCode", versionCode + 1);
        EventBus.getDefault().register(this);
    }

    @After
    public void withdrawIt() {
        server.release.clear();
    }

    private CheckUpdateResultEvent check(boolean fromUser) throws InterruptedException {
        events.clear();
        X8Updater.getInstance().checkUpdate(activity, fromUser, false);
        // Up to 200 rounds of 50 ms, about 10 s. Each round idles the main looper so work the
        // updater posts there, such as the dialog, runs. With no event, events.get(0) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events.get(0);
    }

    @Test
    public void offersTheServersNewerVersionAndIgnoresAnEqualOne() throws Exception {
        // Strategy 2 is the value these assertions tie to DIALOG_UPDATE and to a shown prompt
        // whose message is the update log.
        server.release.put("strategy", 2);
        CheckUpdateResultEvent offered = check(false);
        assertTrue(offered.success && offered.has_update);
        assertEquals(X8Updater.DIALOG_UPDATE, offered.update_result);
        assertEquals("2.0", offered.version_name);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Faster start", shadowOf(prompt).getMessage().toString());
        prompt.dismiss();
        ShadowAlertDialog.reset();

        server.release.put("versionCode", versionCode);
        CheckUpdateResultEvent none = check(true);
        assertFalse(none.has_update);
        assertEquals(X8Updater.NO_UPDATE, none.update_result);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(X8Updater.getInstance().isFailed());
    }

    @Test
    public void aPeriodicUpdateComesOnceADayUnlessTheUserAsks() throws Exception {
        server.release.put("strategy", 1);
        // Under strategy 1 a second background check is held back as PERIODIC_UPDATE without
        // has_update, while a user-asked check still offers the release.
        assertTrue(check(false).has_update);
        CheckUpdateResultEvent again = check(false);
        assertEquals(X8Updater.PERIODIC_UPDATE, again.update_result);
        assertFalse(again.has_update);
        assertTrue(check(true).has_update);
    }
}
