/*
 * Feeds the GPS, sensor and Wi-Fi bridges host-side events through Robolectric's shadows and
 * checks what each bridge passes to a queueing HAL. Every bridge runs on its own thread, so each
 * test polls a queue for up to 5 s and stops or releases the bridge afterwards. The shared helpers
 * come from VmLibraryExample: serving routes hidden service names to the real service, and host
 * gives a VmHost with id 1.
 */
package com.google.android.vm.hal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.android.sessions.VmHost;
import com.google.android.vm.model.PermissionRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.google.android.VmLibraryExample.HIDDEN;
import static com.google.android.VmLibraryExample.fix;
import static com.google.android.VmLibraryExample.hal;
import static com.google.android.VmLibraryExample.host;
import static com.google.android.VmLibraryExample.serving;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HalBridgesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> nmea = new LinkedBlockingQueue<>();
    private final BlockingQueue<float[]> sensors = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> wifi = new LinkedBlockingQueue<>();
    /**
     * Each test instance gets fresh queues, so a test never sees readings left over from another.
     */
    private final HALManager halManager = hal(nmea, sensors, wifi);

    @Test
    public void aHostFixReachesTheHalAsTwoSentences() throws Exception {
        GpsNmeaProvider gps = new GpsNmeaProvider(serving(context, Context.LOCATION_SERVICE), host(1, new File("/")),
                halManager);
        // The permission is granted before start; otherwise start waits for a request instead of
        // tracking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HIDDEN);
        gps.startHandlerThread();
        gps.start();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(1.5, -2.5));
        String sentences = nmea.poll(5, TimeUnit.SECONDS);
        gps.release();

        assertNotNull(sentences);
        // One fix gives two newline-terminated sentences, so splitting on "\n" yields 2 pieces.
        assertEquals(2, sentences.split("\n").length);
        assertTrue(sentences.endsWith("\n"));
    }

    @Test
    public void withoutPermissionARequestIsPostedOnResumeAndItsAnswerStartsTracking() throws Exception {
        VmHost vm = host(1, new File("/"));
        GpsNmeaProvider gps = new GpsNmeaProvider(serving(context, Context.LOCATION_SERVICE), vm, halManager);
        gps.startHandlerThread();
        gps.start();
        // Without permission, start posts no request yet; one appears only after onResume.
        assertNull(vm.getEventBus().find(PermissionRequest.class));
        gps.onResume();
        PermissionRequest request = (PermissionRequest) vm.getEventBus().find(PermissionRequest.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HIDDEN);
        // The grant is made before the callback runs and an empty result array is passed, so
        // tracking starting afterwards shows the callback goes by the granted permission rather
        // than by the array.
        request.callback.onResult(request.permissions, new int[0]);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(1.5, -2.5));
        String sentences = nmea.poll(5, TimeUnit.SECONDS);
        gps.release();

        assertNotNull(sentences);
    }

    @Test
    public void sensorReadingsReachTheHalUnderTheirGuestIndex() throws Exception {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(manager).addSensor(gyroscope);
        SensorReader reader = new SensorReader(serving(context, Context.SENSOR_SERVICE), host(1, new File("/")),
                halManager);
        // A snapshot of the existing loopers, so that the reader's new thread looper can be found
        // by difference after startThread.
        Set<Looper> loopers = new HashSet<>(ShadowLooper.getAllLoopers());
        reader.startThread();
        // the setting values that let a sensor on are hidden: none is let on
        reader.enable(11);
        reader.start();
        assertFalse(shadowOf(manager).hasListener(reader));
        // enable was refused and start registered no listener, yet onSensorChanged below still
        // delivers the reading.
        assertFalse(reader.isEnabled(11));

        // The only looper missing from the snapshot belongs to the thread startThread created.
        Looper thread = ShadowLooper.getAllLoopers().stream().filter(l -> !loopers.contains(l)).findFirst().get();
        shadowOf(thread).pause(); // the thread lags behind
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setValues(new float[]{0.1f, 0.2f, 0.3f}).setTimestamp(7).build();
        // The values must be copied here, before posting: the thread runs only after values[0] has
        // changed to 0.9, yet the HAL receives 0.1.
        reader.onSensorChanged(event);
        event.values[0] = 0.9f; // the framework fills the same event with the next reading
        shadowOf(thread).unPause();
        float[] reading = sensors.poll(5, TimeUnit.SECONDS);
        reader.stopThread();
        // The gyroscope's reading arrives under guest index 11 with its three original values.
        assertArrayEquals(new float[]{11, 0.1f, 0.2f, 0.3f}, reading, 0f);
    }

    @Test
    public void theConfiguredNetworkComesFirstAndScansOnlyWhenAllowed() throws Exception {
        ScanResult result = new ScanResult();
        result.SSID = "cafe";
        result.BSSID = "02:00:00:00:00:02";
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setScanResults(Collections.singletonList(result));
        VmHost vm = host(1, new File("/"));
        WifiScanner scanner = new WifiScanner(serving(context, Context.WIFI_SERVICE), vm, halManager);
        scanner.startThread();
        // With scanning off, the reply holds only the configured network from the host (ssid
        // "guest").
        scanner.requestScan();
        String configuredOnly = wifi.poll(5, TimeUnit.SECONDS);
        // The config is read at scan time, so changing it on the live VmHost affects the next
        // requestScan.
        vm.getConfig().wifiScanEnabled = true;
        scanner.requestScan();
        String scanned = wifi.poll(5, TimeUnit.SECONDS);
        scanner.stopThread();

        assertTrue(scanned.startsWith(configuredOnly));
        // Exactly twice the length means one scan entry, the same size as the configured one,
        // appended after it.
        assertEquals(2 * configuredOnly.length(), scanned.length());
    }
}
