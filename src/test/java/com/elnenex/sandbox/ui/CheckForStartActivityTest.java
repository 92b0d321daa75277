/*
 * Runs CheckForStartActivity against two network states. With the default network, the test waits
 * for the check to finish and reads the result intent: RESULT_OK, the quick-switch config parcel
 * and the device uuid. With an active network reported as disconnected, the no-network dialog
 * shows and the activity stays open until its left button is tapped. That tap finishes it with a
 * cancelled result.
 */
package com.elnenex.sandbox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.quickswitch.VMQuickSwitchConfig;
import com.elnenex.sandbox.util.MiscHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckForStartActivityTest {

    @Test
    public void aPassedNetworkCheckReturnsOkWithTheQuickSwitchConfig() throws Exception {
        // the DNS check's fixed address points at this machine through the cloud-config setting (server.AppServer)
        CheckForStartActivity activity = Robolectric.setupActivity(CheckForStartActivity.class);
        // Waits at most 300 rounds of 20 ms, about 6 seconds, idling the looper after each sleep
        // so results posted by background work are handled; it ends once the activity finishes.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        VMQuickSwitchConfig config = result.getParcelableExtra("vm_quick_switch_config");
        assertEquals("bottom_left_horizontal", config.icon_position);
        assertTrue(config.enabled);
        // The returned uuid must equal MiscHelper.getUuid for the same context.
        assertEquals(MiscHelper.getUuid(activity), result.getStringExtra("uuid"));
    }

    @Test
    public void noNetworkShowsTheFailureDialogAndNoResult() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network in the DISCONNECTED state makes the check fail during setup, so the
        // dialog is present without any waiting loop.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        CheckForStartActivity activity = Robolectric.setupActivity(CheckForStartActivity.class);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.dialog_msg_no_network_connection), message.getText().toString());
        // Showing the dialog alone does not finish the activity.
        assertFalse(activity.isFinishing());
        // The left button finishes the activity with RESULT_CANCELED.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
