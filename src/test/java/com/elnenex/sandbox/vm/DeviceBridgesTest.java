/*
 * Checks that guest requests and host hardware data pass through the VM's device bridges.
 * Robolectric shadows supply the host side (telephony, vibrator, location, camera, sensors and
 * wifi), and ShadowFullJniUtil records each call into the engine as a line of text in
 * NativeVM.calls. Several bridges hand data over on their own threads, so those tests poll the
 * record for a bounded time before asserting and print the whole record when the check fails.
 * Settings a test changes, such as the time zone or the camera flag, are restored in finally
 * blocks.
 */
package com.elnenex.sandbox.vm;

import android.app.Application;
import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.elnenex.sandbox.vm.hal.CameraManagerUtil;
import com.elnenex.sandbox.vm.hal.LocationManagerUtil;
import com.elnenex.sandbox.vm.hal.MobileInfoManagerUtil;
import com.elnenex.sandbox.vm.hal.SensorManagerUtil;
import com.elnenex.sandbox.vm.hal.VibratorManagerUtil;
import com.elnenex.sandbox.vm.hal.WifiManagerUtil;

import com.blankj.utilcode.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

        // A numeric duration returns "1" and reaches the host vibrator as 120 ms. A non-numeric
        // one such as "long" returns "0".
        assertEquals("1", VibratorManagerUtil.getInstance().vibrate("120"));
        assertEquals(120, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("0", VibratorManagerUtil.getInstance().vibrate("long"));
    }

    @Test
    public void aLocationFixReachesTheEngineAsAUtcGgaSentence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TimeZone zone = TimeZone.getDefault();
        // A non-UTC default zone proves the sentence uses UTC. In local Shanghai time the fix
        // would read 11:04:05.678 instead of 03:04:05.678.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // Boot must succeed and open the engine pipe, recorded as "pipe", before GPS data has
            // somewhere to go.
            assertEquals(0, BootService.start(app, false, ""));
            assertTrue(NativeVM.calls.contains("pipe"));
            LocationManagerUtil.getInstance().startGPS(); // the engine's SetGpsStart
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(-33.8688);
            fix.setLongitude(151.2083);
            fix.setAltitude(58);
            fix.setTime(1704164645678L); // 2024-01-02 03:04:05.678 UTC
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // Coordinates are degrees and decimal minutes: 33.8688 gives 33 degrees and 0.8688 ×
            // 60 = 52.1280 minutes, south because it is negative, and 151.2083 gives 151 degrees
            // and 12.4980 minutes east.
            String expected = "nmea $GPGGA,030405.678,3352.1280,S,15112.4980,E,,,,58.0,M,,,,,\n";
            // Polls up to 100 times at 20 ms, about 2 s, because the sentence is produced off the
            // test thread.
            for (int i = 0; i < 100 && !NativeVM.calls.contains(expected); i++) Thread.sleep(20);
            assertTrue(NativeVM.calls.toString(), NativeVM.calls.contains(expected));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theHostCameraIsListedToTheGuest() {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info); // its parameters name no video sizes of their own
        VMEngine.setVMSetting("camera", true);
        try {
            CameraManagerUtil.getInstance().initializeCameraManager(app);
            String list = CameraManagerUtil.getInstance().CameraList();
            // The entry must start with the camera_0 name and frame dimensions and must give its
            // direction as back.
            assertTrue(list, list.startsWith("name=camera_0 framedims=") && list.contains(" dir=back "));
        } finally {
            VMEngine.setVMSetting("camera", false);
        }
    }

    @Test
    public void eachSensorReadingReachesTheEngineAsItWasDelivered() throws Exception {
        SensorManagerUtil sensors = SensorManagerUtil.getInstance();
        sensors.initializeSensorManager(RuntimeEnvironment.getApplication());
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{1, 2, 3}).setTimestamp(7).build();
        List<Looper> workers = new ArrayList<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only loopers on the thread named "SensorManagerUtil" are paused, so both readings
            // queue before that thread handles either one.
            if ("SensorManagerUtil".equals(looper.getThread().getName())) workers.add(looper);
        }
        workers.forEach(looper -> shadowOf(looper).pause()); // the worker lags behind
        sensors.onSensorChanged(event);
        // Changing values after the first call checks that the bridge keeps each reading as it was
        // delivered. Had it kept the array itself, both queued readings would reach the engine as
        // 4.0, 2.0, 3.0.
        event.values[0] = 4; // the framework fills the same event with the next reading
        sensors.onSensorChanged(event);
        workers.forEach(looper -> shadowOf(looper).unPause());
        // Waiting for the second reading means the first one has already been handled, so the
        // assertion then checks the first reading's original values.
        for (int i = 0; i < 100 && !NativeVM.calls.contains("sensor 0 4.0 2.0 3.0"); i++) Thread.sleep(20);
        assertTrue(NativeVM.calls.toString(), NativeVM.calls.contains("sensor 0 1.0 2.0 3.0"));
    }

    @Test
    public void theHostsWifiScanReachesTheEngine() throws Exception {
        ScanResult ap = new ScanResult();
        ap.BSSID = "02:00:00:00:01:00";
        ap.SSID = "HostNet";
        ap.frequency = 2437;
        ap.level = -50;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(ap));
        WifiManagerUtil.getInstance().SetWifiStart(1, 1); // the engine's SetWifiStart
        // The scan result is written as bssid, frequency, level and ssid fields on one line ending
        // in a newline.
        String expected = "wifi bssid=02:00:00:00:01:00 frequency=2437 level=-50 ssid=HostNet\n";
        for (int i = 0; i < 100 && !NativeVM.calls.contains(expected); i++) Thread.sleep(20);
        assertTrue(NativeVM.calls.toString(), NativeVM.calls.contains(expected));
    }
}
