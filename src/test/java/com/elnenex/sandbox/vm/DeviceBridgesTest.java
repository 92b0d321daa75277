package com.elnenex.sandbox.vm;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.elnenex.sandbox.vm.hal.MobileInfoManagerUtil;
import com.elnenex.sandbox.vm.hal.VibratorManagerUtil;

import com.blankj.utilcode.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceBridgesTest {

    @Test
    public void guestRadioAndVibratorRequestsReachTheHostDevice() {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app); // each test has its own Application
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Host Mobile");
        assertEquals("Host Mobile", MobileInfoManagerUtil.getInstance().Ref_GetNetworkOperatorName(0, 0));

        assertEquals("1", VibratorManagerUtil.getInstance().vibrate("120"));
        assertEquals(120, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("0", VibratorManagerUtil.getInstance().vibrate("long"));
    }
}
