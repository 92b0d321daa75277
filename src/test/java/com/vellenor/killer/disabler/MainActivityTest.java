/*
 * Drives MainActivity under Robolectric through its home screen, pairing wizard and unlock flow,
 * pressing views by id and reading their text and visibility. setUp clears the static singletons
 * and AppLog's buffers so each test starts unpaired with an empty log, turns developer options on
 * and drains the activities started at launch. settle waits for work the controller hands to its
 * worker, and announcePort fakes adbd's pairing-service announcement through ShadowNsdManager.
 * Tests pair with the devicePairingCode and pairingPort that the WirelessAdbManager itself holds;
 * the refusal test shows that a wrong code, or a port one off, leaves it unpaired.
 */
package com.vellenor.killer.disabler;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.NotificationManager;
import android.os.Bundle;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.RemoteInput;

import com.vellenor.killer.disabler.domain.model.AdbPairingInfo;
import com.vellenor.killer.disabler.internal.AdbMdnsScanner;
import com.vellenor.killer.disabler.internal.AppLog;
import com.vellenor.killer.disabler.internal.MainOverlayController;
import com.vellenor.killer.disabler.internal.NotificationHelper;
import com.vellenor.killer.disabler.internal.PairingReplyReceiver;
import com.vellenor.killer.disabler.internal.WirelessAdbManager;
import com.vellenor.killer.disabler.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private ActivityController<MainActivity> screen;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These singletons outlive a test, so without the reset a pairing or scan from one test
        // would carry into the next.
        WirelessAdbManager.instance = null;
        AdbMdnsScanner.instance = null;
        // AppLog keeps both collections in static fields: old lines would show in tv_log and
        // listeners of earlier activities would stay registered.
        AppLog.logLines.clear();
        AppLog.listeners.clear();
        // Set before buildActivity so the activity sees developer options on from its first
        // lifecycle call.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The loop below pops every intent started during launch, so later getNextStartedActivity
        // calls see only what a test triggers, which the developer options test relies on.
        activity = screen.get();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lets the worker finish and its result reach the main thread. */
    private void settle() throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about 5 s, while uiState.loading is set. Each round
        // idles the main looper so the worker's posted result can clear the flag; after the limit
        // the test goes on regardless.
        for (int i = 0; i < 500 && activity.controller.uiState.loading; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs what was posted in the round that cleared loading, or everything
        // pending when loading was never set, as with a refused empty code.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** adbd's mDNS announcement of its pairing service, as NsdManager delivers it. */
    private void announcePort(int port) {
        ShadowNsdManager nsd = Shadow.extract(app.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName("adb-pairing");
        service.setServiceType(AdbMdnsScanner.SERVICE_TYPE);
        // get(0) fails unless the scanner has started discovery for SERVICE_TYPE, so call this
        // only after a wizard's start button.
        nsd.getDiscoveryListeners(AdbMdnsScanner.SERVICE_TYPE).get(0).onServiceFound(service);
        // The port is set only after onServiceFound, so the found service carries no port and only
        // the resolved one does.
        service.setPort(port);
        // A resolve listener exists only if the scanner asked to resolve the found service; get(0)
        // fails otherwise.
        nsd.getResolveListeners(service).get(0).onServiceResolved(service);
        // Idles so that what the scanner posts to the main thread has run before the caller
        // asserts on the port label.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openSplitWizard() {
        click(R.id.layout_a14_fallback_card);
        click(R.id.btn_open_pairing_wizard);
        click(R.id.tab_wizard_split);
    }

    @Test
    public void homeScreenSwitchesModeShowsBrandGuideAndKeepsLog() {
        assertTrue(shown(R.id.layout_a14_native_container));
        // The environment log names the SDK level, and under this Robolectric setup it reads SDK
        // 35.
        assertTrue(text(R.id.tv_log).contains("SDK 35"));

        click(R.id.layout_a14_fallback_card);
        assertTrue(shown(R.id.layout_adb_container));
        assertTrue(shown(R.id.layout_adb_unpaired_entry_section));

        openSplitWizard();
        click(R.id.chip_brand_oppo);
        // The brand guide is its three step strings joined by newlines, with no newline at the
        // end.
        assertEquals(app.getString(R.string.split_oppo_step_1) + "\n" + app.getString(R.string.split_oppo_step_2) + "\n"
                + app.getString(R.string.split_oppo_step_3), text(R.id.tv_split_guide_desc));

        click(R.id.btn_copy_log);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the whole log text into the first item of the primary clip.
        assertEquals(text(R.id.tv_log), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.btn_clear_log);
        // Idles before reading, since the cleared log reaches tv_log only after the main looper
        // runs; it then holds just what buildEnvironmentLog returns.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.buildEnvironmentLog(), text(R.id.tv_log));

        // Back moves one level at a time: from the split wizard to the unpaired entry section,
        // then to the native container.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shown(R.id.layout_adb_unpaired_entry_section));
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shown(R.id.layout_a14_native_container));
    }

    @Test
    public void directUnlockRunsPipelineAndLogsValueReadBack() throws Exception {
        WirelessAdbManager adb = activity.controller.adb();
        // Pairs straight through the manager with its own port and code, skipping the wizard; the
        // empty first argument still lets the unlock below succeed.
        adb.pair(new AdbPairingInfo("", adb.pairingPort, adb.devicePairingCode));
        click(R.id.btn_direct_unlock);
        settle();

        assertEquals(app.getString(R.string.toast_direct_unlock_success), ShadowToast.getTextOfLatestToast());
        // 2147483647 is Integer.MAX_VALUE, stored in deviceConfig under the activity_manager
        // namespace.
        assertEquals("2147483647", adb.deviceConfig.get("activity_manager/max_phantom_processes"));
        // The log line must show the value read back from deviceConfig after writing it.
        assertTrue(text(R.id.tv_log).contains("Current max_phantom_processes: 2147483647"));
        assertEquals(app.getString(R.string.status_bar_unlocked), text(R.id.tv_bottom_max_procs));
    }

    @Test
    public void directUnlockWithoutPairingAsksToPairAgain() throws Exception {
        click(R.id.btn_direct_unlock);
        settle();

        // Unlocking while unpaired ends in the auth-failed dialog, and its positive button must
        // open the wizard.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_auth_failed_title), ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertTrue(shown(R.id.layout_adb_wizard_container));
    }

    @Test
    public void splitScreenPairingTakesPortFromMdnsAndCode() throws Exception {
        openSplitWizard();
        click(R.id.btn_action_start_split);

        // setUp left instance null, so it is read only after the start button has created it.
        int port = WirelessAdbManager.instance.pairingPort;
        announcePort(port);
        // The label shows the port only after announcePort has idled the looper through
        // resolution.
        assertEquals(app.getString(R.string.overlay_status_port_locked, port), text(R.id.tv_split_port_status));

        ((EditText) activity.findViewById(R.id.et_split_pair_code)).setText(WirelessAdbManager.instance.devicePairingCode);
        click(R.id.btn_split_pair_submit);
        settle();

        assertEquals(app.getString(R.string.manual_adb_success_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.layout_adb_paired_section));
        assertEquals(app.getString(R.string.os_status_tag_authorized_direct), text(R.id.tv_os_status_tag));
    }

    @Test
    public void notificationPairingRepliesWithCodeOncePortIsFound() throws Exception {
        click(R.id.layout_a14_fallback_card);
        click(R.id.btn_open_pairing_wizard);
        click(R.id.tab_wizard_notif);
        click(R.id.btn_action_start_notif);
        announcePort(WirelessAdbManager.instance.pairingPort);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The pairing notification must carry exactly one action once the port is known.
        assertEquals(1, shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID).actions.length);

        Bundle code = new Bundle();
        code.putCharSequence(NotificationHelper.KEY_PAIRING_CODE, WirelessAdbManager.instance.devicePairingCode);
        Intent reply = new Intent(app, PairingReplyReceiver.class);
        // Builds the broadcast a notification reply would send: the code under KEY_PAIRING_CODE in
        // a RemoteInput results bundle, addressed to PairingReplyReceiver.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder(NotificationHelper.KEY_PAIRING_CODE).build()}, reply, code);
        app.sendBroadcast(reply);
        // Pairing runs off the main thread; this waits at most about 5 s for the notification to
        // be cancelled, which marks the end of pairing.
        for (int i = 0; i < 500 && shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID) != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(WirelessAdbManager.instance.paired);
        assertNull(shadowOf(manager).getNotification(NotificationHelper.NOTIFICATION_ID));

        // The paired section is checked only after a pause and a resume, the lifecycle that a
        // return from the notification goes through.
        screen.pause().resume();
        assertTrue(shown(R.id.layout_adb_paired_section));
        assertTrue(!shown(R.id.layout_adb_wizard_container));
    }

    @Test
    public void reopenedHomeScreenShowsLimitReadFromDevice() throws Exception {
        WirelessAdbManager adb = activity.controller.adb();
        adb.pair(new AdbPairingInfo("", adb.pairingPort, adb.devicePairingCode));
        click(R.id.btn_direct_unlock);
        settle();

        // A second activity is built over the same static manager, so the unlocked label must come
        // from reading the device state.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting on an empty task relies on the worker running tasks in the order they were
        // submitted, so the new activity's read has finished; the idle then delivers its result.
        MainOverlayController.worker.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.status_bar_unlocked), text(R.id.tv_bottom_max_procs));
    }

    @Test
    public void revokedPairingStartsWizardFromPortDiscovery() throws Exception {
        openSplitWizard();
        click(R.id.btn_action_start_split);
        announcePort(WirelessAdbManager.instance.pairingPort);
        ((EditText) activity.findViewById(R.id.et_split_pair_code)).setText(WirelessAdbManager.instance.devicePairingCode);
        click(R.id.btn_split_pair_submit);
        settle();

        // Clearing paired on the shared instance stands in for a revoked pairing.
        WirelessAdbManager.instance.paired = false;
        click(R.id.btn_direct_unlock);
        settle();
        // Accepting the dialog must reset the wizard, sending the status back to needing pairing
        // and the port label back to waiting.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals(app.getString(R.string.os_status_tag_need_pairing), text(R.id.tv_os_status_tag));
        assertEquals(app.getString(R.string.overlay_status_waiting_port), text(R.id.tv_split_port_status));
    }

    @Test
    public void pairingRefusesEmptyAndWrongCodesAndPorts() throws Exception {
        // Presets the controller's port to the one the manager expects, so in the second try only
        // the code is wrong.
        activity.controller.pairingPort = activity.controller.adb().pairingPort;
        openSplitWizard();
        click(R.id.btn_split_pair_submit);
        assertEquals(app.getString(R.string.notif_invalid_code_msg), ShadowToast.getTextOfLatestToast());
        // With the code field empty, submit is refused with a toast before any worker starts, so
        // loading never turns on.
        assertTrue(!activity.controller.uiState.loading);

        ((EditText) activity.findViewById(R.id.et_split_pair_code)).setText("000000".equals(activity.controller.adb().devicePairingCode) ? "111111" : "000000");
        // The code typed is 000000, or 111111 when that is the real code, so it always differs
        // from devicePairingCode.
        click(R.id.btn_split_pair_submit);
        settle();
        assertEquals(app.getString(R.string.error_pairing_handshake_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!WirelessAdbManager.instance.paired);

        // A port one above the expected one must make even the right code fail.
        activity.controller.pairingPort++;
        ((EditText) activity.findViewById(R.id.et_split_pair_code)).setText(WirelessAdbManager.instance.devicePairingCode);
        click(R.id.btn_split_pair_submit);
        settle();
        assertTrue(!WirelessAdbManager.instance.paired);
    }

    @Test
    public void wirelessDebuggingFallsThroughToDeveloperOptions() {
        // Registers a developer options activity for ACTION_APPLICATION_DEVELOPMENT_SETTINGS.
        // checkActivities(true) makes startActivity throw for any intent that no activity answers,
        // so this is the only screen the app can open.
        ComponentName developerOptions = new ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings");
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(developerOptions);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(developerOptions, filter);
        shadowOf(app).checkActivities(true);

        openSplitWizard();
        click(R.id.btn_action_start_split);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, started.getAction());
        // :settings:fragment_args_key names the preference the Settings app highlights on the
        // opened page, here the wireless debugging toggle.
        assertEquals("toggle_adb_wireless", started.getStringExtra(":settings:fragment_args_key"));
        // Exactly one start is recorded: the developer options intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
