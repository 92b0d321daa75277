package com.google.android.vm.hal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseIntArray;

import com.google.android.sessions.KLog;
import com.google.android.sessions.StringDecoder;
import com.google.android.sessions.VmHost;

import java.util.Arrays;

/**
 * Forwards host sensor readings to the HAL manager.
 */
public class SensorReader implements SensorEventListener {
    private static final String TAG = StringDecoder.decode(new byte[]{},
            new byte[]{});

    private static final int SENSOR_COUNT = 12;

    /**
     * Maps each sensor index to the Android sensor type read for it.
     **/
    private static final SparseIntArray sensorTypes = new SparseIntArray(SENSOR_COUNT);

    static {
        sensorTypes.put(0, Sensor.TYPE_ACCELEROMETER);
        sensorTypes.put(1, Sensor.TYPE_MAGNETIC_FIELD);
        sensorTypes.put(2, Sensor.TYPE_ORIENTATION);
        sensorTypes.put(3, Sensor.TYPE_TEMPERATURE);
        sensorTypes.put(4, Sensor.TYPE_PROXIMITY);
        sensorTypes.put(5, Sensor.TYPE_LIGHT);
        sensorTypes.put(6, Sensor.TYPE_PRESSURE);
        sensorTypes.put(7, Sensor.TYPE_RELATIVE_HUMIDITY);
        sensorTypes.put(8, Sensor.TYPE_GRAVITY);
        sensorTypes.put(9, Sensor.TYPE_STEP_COUNTER);
        sensorTypes.put(10, Sensor.TYPE_STEP_DETECTOR);
        sensorTypes.put(11, Sensor.TYPE_GYROSCOPE);
    }

    /**
     * The actual sensor objects for a given sensor. Null if the device has no such sensor.
     */
    private final Sensor[] sensors;

    /**
     * Sensor state flags. Bit 1: sensor is available. Bit 2: sensor may be enabled.
     * Bit 3: sensor is enabled.
     */
    private final int[] states;

    /**
     * Sampling rate and report latency values passed to registerListener(). Values default
     * to 0. These correspond to index in sensorTypes and sensors.
     */
    private final int[] samplingRates;
    private final int[] reportLatencies;

    private boolean started;

    /**
     * The sensor manager object.
     */
    private final SensorManager sensorManager;

    // Configuration
    private final VmHost vmHost;
    private final HALManager halManager;
    private HandlerThread thread;
    private Handler handler;

    public SensorReader(Context context, VmHost vmHost, HALManager halManager) {
        this.vmHost = vmHost;
        this.halManager = halManager;

        this.sensorManager = (SensorManager) context.getSystemService(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        sensors = new Sensor[SENSOR_COUNT];

        states = new int[SENSOR_COUNT];
        for (int i = 0; i < sensorTypes.size(); i++) {
            int index = sensorTypes.keyAt(i);
            sensors[index] = sensorManager.getDefaultSensor(sensorTypes.valueAt(i));
            if (sensors[index] == null) {
                states[index] = 0;
            } else {
                updateState(index, this.vmHost.getSettingValue(sensors[index].getStringType()));
            }
        }

        samplingRates = new int[SENSOR_COUNT];
        Arrays.fill(samplingRates, 0);
        reportLatencies = new int[SENSOR_COUNT];
        Arrays.fill(reportLatencies, 0);
    }

    /**
     * Unregister the specified sensor.
     */
    private void unregisterSensor(int index) {
        Sensor sensor = sensors[index];
        if (sensor != null) {
            sensorManager.unregisterListener(this, sensor);
        }
    }

    /**
     * Register the specified sensor at the current sampling rate and latency.
     */
    private void registerSensor(int index) {
        Sensor sensor = sensors[index];
        if (sensor != null) {
            // Default to SENSOR_DELAY_GAME when no rate is set.
            int samplingRate = samplingRates[index] == 0 ? SensorManager.SENSOR_DELAY_GAME : samplingRates[index];
            int reportLatency = reportLatencies[index];
            sensorManager.registerListener(this, sensor, samplingRate, reportLatency);
        }
    }

    private int findSensorIndex(String type) {
        for (int i = 0; i < SENSOR_COUNT; i++) {
            if (sensors[i] != null && sensors[i].getStringType().equals(type)) {
                return i;
            }
        }
        return -1;
    }

    private void handleEvent(SensorEvent event, float[] values, long timestamp) {
        final float value1 = values.length > 0 ? values[0] : 0f;
        final float value2 = values.length > 1 ? values[1] : 0f;
        final float value3 = values.length > 2 ? values[2] : 0f;

        int index = findSensorIndex(event.sensor.getStringType());
        if (index < 0 || index >= SENSOR_COUNT) {
            return;
        }
        halManager.SensorChanged(index, timestamp, value1, value2, value3);
    }

    private void updateState(int index, String state) {
        if (state.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            states[index] = 0;
        } else if (state.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
            states[index] = 1;
        } else if (state.equals(StringDecoder.decode(new byte[]{},
                new byte[]{}))) {
            states[index] = 3;
        }
    }

    public boolean isEnabled(int index) {
        return index >= 0 && index < SENSOR_COUNT && ((states[index] & 1) == 1);
    }

    public void disable(int index) {
        if (index < 0 || index >= SENSOR_COUNT) {
            return;
        }

        // Mark the sensor as disabled
        states[index] &= 0xFFFFFFFB;
        unregisterSensor(index);
    }

    public void enable(int index) {
        if (index < 0 || index >= SENSOR_COUNT) {
            return;
        }

        // Ignore if the sensor may not be enabled.
        if ((states[index] & 2) != 2) {
            return;
        }

        // Mark the sensor as enabled.
        states[index] |= 4;
        if (started) {
            registerSensor(index);
        }
    }

    public void stop() {
        KLog.debug(TAG,
                StringDecoder.decode(new byte[]{},
                new byte[]{}));
        started = false;
        for (int i = 0; i < sensorTypes.size(); i++) {
            int index = sensorTypes.keyAt(i);
            if ((states[index] & 4) == 4) {
                unregisterSensor(index);
            }
        }
    }

    public void start() {
        KLog.debug(TAG,
                StringDecoder.decode(new byte[]{},
                new byte[]{}));
        started = true;
        for (int i = 0; i < sensorTypes.size(); i++) {
            int index = sensorTypes.keyAt(i);
            // Register enabled sensors.
            if ((states[index] & 4) == 4) {
                registerSensor(index);
            }
        }
    }

    public void setRate(int index, int millis) {
        if (index < 0 || index >= SENSOR_COUNT) {
            return;
        }

        // Force sensors to the default rate and latency.
        samplingRates[index] = 0;
        reportLatencies[index] = 0;
    }

    /**
     * Updates the state of the specified sensor (if found) using the provided
     * value.
     */
    public void updateSensorState(String name, String state) {
        int index = findSensorIndex(name);
        if (index < 0 || index >= SENSOR_COUNT) {
            return;
        }
        updateState(index, state);
    }

    public void startThread() {
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Quits the handler thread and disables all enabled sensors.
     */
    public void stopThread() {
        if (thread != null) {
            thread.quit();
        }
        for (int i = 0; i < sensorTypes.size(); i++) {
            int index = sensorTypes.keyAt(i);
            if ((states[index] & 4) == 4) {
                disable(index);
            }
        }
    }

    /**
     * Called when a sensor reading changes. Dispatches the event to the background thread,
     * which passes the reading to the HAL manager.
     *
     * @param event the sensor event.
     */
    @Override
    public void onSensorChanged(final SensorEvent event) {
        // ignore if the background thread has not been started
        if (handler == null)
            return;

        // The framework reuses the event once this returns, so the thread reads a copy.
        final float[] values = event.values.clone();
        final long timestamp = event.timestamp;
        handler.post(() -> handleEvent(event, values, timestamp));
    }

    /**
     * Called when a sensor's accuracy changes. This is largely ignored. We are only interested in
     * the sensor readings as they happen.
     *
     * @param sensor   the sensor.
     * @param accuracy the new accuracy.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Ignored.
    }
}
