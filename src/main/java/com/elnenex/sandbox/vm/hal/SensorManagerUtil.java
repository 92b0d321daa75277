/*
 * Bridges Android sensors to FullJniUtil through a single shared SensorManagerUtil that listens
 * for SensorEvents. Sensors are addressed by twelve fixed ids, 0 to 11, which two static maps
 * translate to and from Sensor.TYPE_ constants. initializeSensorManager must run before the
 * id-based calls, since it looks up each sensor and fills the per-id flag, period and latency
 * arrays. EnableSensors and DisableSensors set or clear a per-id enabled bit, while onForeground
 * and onBackground register or unregister every sensor with that bit set. Incoming readings are
 * copied and posted to a worker thread, which maps the sensor type back to an id and forwards up
 * to three axis values.
 */
package com.elnenex.sandbox.vm.hal;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseIntArray;

import java.util.Arrays;

/**
 * One instance serves as the listener for every registered sensor, so unregistering passes both
 * this and the Sensor to remove just one of them.
 */
public class SensorManagerUtil implements SensorEventListener {
    private static final String TAG = "SensorManagerUtil";
    /**
     * Ids are dense array indexes; every per-id array below is sized MAX_SENSOR_IDS, so a new id
     * needs both map entries and a larger MAX_SENSOR_IDS.
     */
    private static final int SENSOR_ID_ACCELERATION = 0;
    private static final int SENSOR_ID_MAGNETIC_FIELD = 1;
    private static final int SENSOR_ID_ORIENTATION = 2;
    private static final int SENSOR_ID_TEMPERATURE = 3;
    private static final int SENSOR_ID_PROXIMITY = 4;
    private static final int SENSOR_ID_LIGHT = 5;
    private static final int SENSOR_ID_PRESSURE = 6;
    private static final int SENSOR_ID_HUMIDITY = 7;
    private static final int SENSOR_ID_GRAVITY = 8;
    private static final int SENSOR_ID_STEP_COUNTER = 9;
    private static final int SENSOR_ID_STEP_DETECTOR = 10;
    private static final int SENSOR_ID_GYROSCOPE = 11;
    private static final int MAX_SENSOR_IDS = 12;

    /**
     * Inverse tables kept in step by hand: id to platform type for lookup at init, platform type
     * to id for routing events.
     */
    private static SparseIntArray sSensorId2SensorType = new SparseIntArray(MAX_SENSOR_IDS);
    private static SparseIntArray sSensorType2SensorId = new SparseIntArray(MAX_SENSOR_IDS);
    static {
        sSensorId2SensorType.put(SENSOR_ID_ACCELERATION, Sensor.TYPE_ACCELEROMETER);
        sSensorId2SensorType.put(SENSOR_ID_MAGNETIC_FIELD, Sensor.TYPE_MAGNETIC_FIELD);
        sSensorId2SensorType.put(SENSOR_ID_ORIENTATION, Sensor.TYPE_ORIENTATION);
        sSensorId2SensorType.put(SENSOR_ID_TEMPERATURE, Sensor.TYPE_TEMPERATURE);
        sSensorId2SensorType.put(SENSOR_ID_PROXIMITY, Sensor.TYPE_PROXIMITY);
        sSensorId2SensorType.put(SENSOR_ID_LIGHT, Sensor.TYPE_LIGHT);
        sSensorId2SensorType.put(SENSOR_ID_PRESSURE, Sensor.TYPE_PRESSURE);
        sSensorId2SensorType.put(SENSOR_ID_HUMIDITY, Sensor.TYPE_RELATIVE_HUMIDITY);
        sSensorId2SensorType.put(SENSOR_ID_GRAVITY, Sensor.TYPE_GRAVITY);
        sSensorId2SensorType.put(SENSOR_ID_STEP_COUNTER, Sensor.TYPE_STEP_COUNTER);
        sSensorId2SensorType.put(SENSOR_ID_STEP_DETECTOR, Sensor.TYPE_STEP_DETECTOR);
        sSensorId2SensorType.put(SENSOR_ID_GYROSCOPE, Sensor.TYPE_GYROSCOPE);

        sSensorType2SensorId.put(Sensor.TYPE_ACCELEROMETER, SENSOR_ID_ACCELERATION);
        sSensorType2SensorId.put(Sensor.TYPE_MAGNETIC_FIELD, SENSOR_ID_MAGNETIC_FIELD);
        sSensorType2SensorId.put(Sensor.TYPE_ORIENTATION, SENSOR_ID_ORIENTATION);
        sSensorType2SensorId.put(Sensor.TYPE_TEMPERATURE, SENSOR_ID_TEMPERATURE);
        sSensorType2SensorId.put(Sensor.TYPE_PROXIMITY, SENSOR_ID_PROXIMITY);
        sSensorType2SensorId.put(Sensor.TYPE_LIGHT, SENSOR_ID_LIGHT);
        sSensorType2SensorId.put(Sensor.TYPE_PRESSURE, SENSOR_ID_PRESSURE);
        sSensorType2SensorId.put(Sensor.TYPE_RELATIVE_HUMIDITY, SENSOR_ID_HUMIDITY);
        sSensorType2SensorId.put(Sensor.TYPE_GRAVITY, SENSOR_ID_GRAVITY);
        sSensorType2SensorId.put(Sensor.TYPE_STEP_COUNTER, SENSOR_ID_STEP_COUNTER);
        sSensorType2SensorId.put(Sensor.TYPE_STEP_DETECTOR, SENSOR_ID_STEP_DETECTOR);
        sSensorType2SensorId.put(Sensor.TYPE_GYROSCOPE, SENSOR_ID_GYROSCOPE);
    }

    private int Id2Type(int sensorId) {
        return sSensorId2SensorType.get(sensorId, -1);
    }

    /**
     * Returns -1 for any type missing from the table, which onSensorChanged uses to drop events it
     * cannot route.
     */
    private int Type2Id(int sensorType) {
        return sSensorType2SensorId.get(sensorType, -1);
    }

    private SensorManager mSensorManager;
    private Sensor[] mSensors;
    // bit 0: supported, bit 1: allowed, bit 2: enabled
    private int[] mSensorFlags;
    /**
     * Both arrays hold microseconds per id and stay 0 until SetDelay writes them.
     */
    private int[] mSamplingPeriodUs;
    private int[] mMaxReportLatencyUs;
    /**
     * Runs on the HandlerThread started in initializeSensorManager; events are forwarded from
     * there.
     */
    private Handler mWorkerHandler;
    private boolean mInitialized;
    /**
     * Can be set before initialization; a later EnableSensors then registers at once instead of
     * waiting.
     */
    private boolean mForeground;

    /**
     * The nested holder class is initialized on the first getInstance call, so the instance is
     * created once and lazily by the JVM's class initialization.
     */
    private static class SingletonClassInstance {
        private static final SensorManagerUtil instance = new SensorManagerUtil();
    }

    public static SensorManagerUtil getInstance() {
        return SingletonClassInstance.instance;
    }

    /**
     * Takes a platform sensor type, not an id, and reports false when the service or default
     * sensor is absent.
     */
    public static boolean isSensorSupported(Context context, int sensorType) {
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return false;
        }
        Sensor s = sensorManager.getDefaultSensor(sensorType);
        return (s != null);
    }

    /**
     * The key embeds the id, e.g. id 11 gives "sensor_11_enabled"; an unset key reads as false.
     */
    public static boolean isSensorEnabled(Context context, int sensorId) {
        SharedPreferences prefs = context.getSharedPreferences("sensors", Context.MODE_PRIVATE);
        String key = String.format("sensor_%d_enabled", sensorId);
        return prefs.getBoolean(key, false);
    }

    /**
     * commit writes synchronously; the new value only affects flags the next time
     * initializeSensorManager runs.
     */
    public static void setSensorEnabled(Context context, int sensorId, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences("sensors", Context.MODE_PRIVATE);
        String key = String.format("sensor_%d_enabled", sensorId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, enabled).commit();
    }

    /**
     * Rebuilds every per-id array, so calling it again resets enabled bits and delays to their
     * defaults.
     */
    public void initializeSensorManager(Context context) {
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        mSensors = new Sensor[MAX_SENSOR_IDS];
        mSensorFlags = new int[MAX_SENSOR_IDS];
        for (int i = 0; i < sSensorId2SensorType.size(); ++i) {
            int sensorId = sSensorId2SensorType.keyAt(i);
            int sensorType = sSensorId2SensorType.valueAt(i);
            mSensors[sensorId] = mSensorManager.getDefaultSensor(sensorType);
            // No default sensor for this type leaves every bit clear, so all id-based calls treat
            // it as unsupported.
            if (mSensors[sensorId] == null) {
                mSensorFlags[sensorId] = 0;
            } else {
                // Only the accelerometer and gyroscope can become allowed, and only when their
                // stored preference is true, giving flags 3 (supported and allowed).
                if (sensorId == SENSOR_ID_ACCELERATION) {
                    if (isSensorEnabled(context, SENSOR_ID_ACCELERATION)) {
                        mSensorFlags[sensorId] = (1 << 0) | (1 << 1);
                    } else {
                        mSensorFlags[sensorId] = 0;
                    }
                } else if (sensorId == SENSOR_ID_GYROSCOPE) {
                    if (isSensorEnabled(context, SENSOR_ID_GYROSCOPE)) {
                        mSensorFlags[sensorId] = (1 << 0) | (1 << 1);
                    } else {
                        mSensorFlags[sensorId] = 0;
                    }
                } else {
                    // Other present sensors get flags 1: supported but never allowed, so
                    // EnableSensors refuses them.
                    mSensorFlags[sensorId] = (1 << 0);
                }
            }
        }
        mSamplingPeriodUs = new int[MAX_SENSOR_IDS];
        Arrays.fill(mSamplingPeriodUs, 0);
        mMaxReportLatencyUs = new int[MAX_SENSOR_IDS];
        Arrays.fill(mMaxReportLatencyUs, 0);

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mWorkerHandler = new Handler(handlerThread.getLooper());

        mInitialized = true;
    }

    /**
     * Passes the stored period and max report latency to registerListener; with latency 0 events
     * are delivered as they arrive. A false result is only logged.
     */
    private void doEnableSensors(int sensorId) {
        Log.d(TAG, "doEnableSensors: sensorId = " + sensorId);
        Sensor sensor = mSensors[sensorId];
        if (sensor != null) {
            int samplingPeriodUs = mSamplingPeriodUs[sensorId];
            int maxReportLatencyUs = mMaxReportLatencyUs[sensorId];
            if (mSensorManager != null) {
                boolean ret = mSensorManager.registerListener(this, sensor, samplingPeriodUs, maxReportLatencyUs);
                Log.d(TAG, "doEnableSensors: ret = " + ret);
            } else {
                Log.d(TAG, "doEnableSensors: no SensorManager");
            }
        } else {
            Log.d(TAG, "doEnableSensors: not found");
        }
    }

    private void doDisableSensors(int sensorId) {
        Log.d(TAG, "doDisableSensors: sensorId = " + sensorId);
        Sensor sensor = mSensors[sensorId];
        if (sensor != null) {
            if (mSensorManager != null) {
                mSensorManager.unregisterListener(this, sensor);
                Log.d(TAG, "doDisableSensors: succeed");
            } else {
                Log.d(TAG, "doDisableSensors: no SensorManager");
            }
        } else {
            Log.d(TAG, "doDisableSensors: not found");
        }
    }

    /**
     * Re-registers every sensor whose enabled bit survived onBackground, using the period stored
     * at that time.
     */
    public void onForeground() {
        Log.d(TAG, "onForeground");
        mForeground = true;
        if (!mInitialized) {
            return;
        }
        for (int i = 0; i < sSensorId2SensorType.size(); ++i) {
            int sensorId = sSensorId2SensorType.keyAt(i);
            if ((mSensorFlags[sensorId] & (1 << 2)) == (1 << 2)) {
                doEnableSensors(sensorId);
            }
        }
    }

    /**
     * Unregisters without clearing bit 2, so the next onForeground restores the same set of
     * sensors.
     */
    public void onBackground() {
        Log.d(TAG, "onBackground");
        mForeground = false;
        if (!mInitialized) {
            return;
        }
        for (int i = 0; i < sSensorId2SensorType.size(); ++i) {
            int sensorId = sSensorId2SensorType.keyAt(i);
            if ((mSensorFlags[sensorId] & (1 << 2)) == (1 << 2)) {
                doDisableSensors(sensorId);
            }
        }
    }

    /**
     * Requires initializeSensorManager first, since mSensorFlags is null until then.
     */
    public boolean CheckSensorsSupport(final int sensorId) {
        if ((sensorId < 0) || (sensorId >= MAX_SENSOR_IDS)) {
            Log.d(TAG, "CheckSensorsSupport: unknown sensorId " + sensorId);
            return false;
        }
        boolean ret = ((mSensorFlags[sensorId] & (1 << 0)) == (1 << 0));
        Log.d(TAG, "CheckSensorsSupport: sensorId = " + sensorId + ", ret = " + ret);
        return ret;
    }

    public void EnableSensors(final int sensorId) {
        if ((sensorId < 0) || (sensorId >= MAX_SENSOR_IDS)) {
            Log.d(TAG, "EnableSensors: unknown sensorId " + sensorId);
            return;
        }
        // Bit 1 must be set; e.g. the light sensor with flags 1 gives 1 & 2 = 0 and is rejected.
        if ((mSensorFlags[sensorId] & (1 << 1)) != (1 << 1)) {
            Log.d(TAG, "EnableSensors: not allow sensorId " + sensorId);
            return;
        }
        // The bit is recorded even in background so onForeground can register the sensor later.
        mSensorFlags[sensorId] |= (1 << 2);
        if (mForeground) {
            doEnableSensors(sensorId);
        } else {
            Log.d(TAG, "EnableSensors: pending sensorId " + sensorId);
        }
    }

    public void DisableSensors(final int sensorId) {
        if ((sensorId < 0) || (sensorId >= MAX_SENSOR_IDS)) {
            Log.d(TAG, "DisableSensors: unknown sensorId " + sensorId);
            return;
        }
        // Clearing the bit first keeps a later onForeground from registering the sensor again.
        mSensorFlags[sensorId] &= ~(1 << 2);
        doDisableSensors(sensorId);
    }

    public void SetDelay(final int sensorId, final int ms) {
        Log.d(TAG, "SetDelay: sensorId = " + sensorId + ", ms = " + ms);
        // Milliseconds become microseconds, e.g. 20 ms gives 20000 us; 0 or a negative value falls
        // back to 200000. The new period takes effect on the next registration, not on an active
        // one.
        int us = ms * 1000;
        if (us <= 0) {
            us = 200 * 1000; // same rate as SensorManager.SENSOR_DELAY_NORMAL
        }
        if ((sensorId < 0) || (sensorId >= MAX_SENSOR_IDS)) {
            Log.d(TAG, "SetDelay: unknown sensorId " + sensorId);
            return;
        }
        mSamplingPeriodUs[sensorId] = us;
        // Resetting the latency to 0 means events for this id are never batched.
        mMaxReportLatencyUs[sensorId] = 0;
        Log.d(TAG, "SetDelay: us = " + us);
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // The framework reuses the event once this returns, so the worker reads a copy.
        final float[] values = event.values.clone();
        final long timestamp = event.timestamp;
        // The JNI call and id lookup happen on the worker thread rather than on the thread
        // delivering sensor callbacks.
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Axes a sensor does not report stay 0, e.g. a light reading with one value sends
                // y = 0 and z = 0.
                float x = 0, y = 0, z = 0;
                if (values.length > 0) {
                    x = values[0];
                }
                if (values.length > 1) {
                    y = values[1];
                }
                if (values.length > 2) {
                    z = values[2];
                }
                Sensor sensor = event.sensor;
                int type = sensor.getType();
                int sensorId = Type2Id(type);
                // Types outside the twelve mapped ones give -1 and are dropped here.
                if ((sensorId < 0) || (sensorId >= MAX_SENSOR_IDS)) {
                    return;
                }
                FullJniUtil.getInstance().SensorChanged(sensorId, timestamp, x, y, z);
            }
        });
    }

    /**
     * Accuracy changes are ignored; only values and timestamps are forwarded.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
