/*
 * Keeps platform location updates running only while a caller wants them and permission is
 * granted, turning each fix into an NMEA GGA line passed to FullJniUtil.GPSNmeaChanged.
 * initializeLocationManager must run first, since it sets the LocationManager and the worker
 * thread whose looper receives callbacks. startGPS and stopGPS record the caller's wish in
 * mLocationRequested, and onForeground and onLocationPermissionChanged retry doStartGPS while that
 * wish stands but updates are not running. Without permission, a LocationPermissionRequestEvent is
 * posted on the default EventBus, but only in the foreground and while asking is still allowed.
 */
package com.elnenex.sandbox.vm.hal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.elnenex.sandbox.app.X8Application;
import com.elnenex.sandbox.vm.event.LocationPermissionRequestEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class LocationManagerUtil implements LocationListener {
    private static final String TAG = "LocationManagerUtil";
    private LocationManager mLocationManager;
    /**
     * Handler on a dedicated HandlerThread; its looper is where onLocationChanged runs, off the
     * caller's thread.
     */
    private Handler mWorkerHandler;
    /**
     * Only onForeground and onBackground check this flag; startGPS does not.
     */
    private boolean mInitialized;
    /**
     * The caller's wish from startGPS or stopGPS, kept apart from mLocating so a start that failed
     * can be retried later.
     */
    private boolean mLocationRequested;
    /**
     * False until onForeground is called, so no permission request is posted before then.
     */
    private boolean mForeground;
    /**
     * Set by startGPS and cleared by onLocationPermissionChanged, so after a permission result the
     * retry does not ask again until the next startGPS.
     */
    private boolean mAllowRequestPermission;
    /**
     * True only between a successful requestLocationUpdates and a successful removeUpdates.
     */
    private boolean mLocating;

    private static class SingletonClassInstance {
        private static final LocationManagerUtil manage = new LocationManagerUtil();
    }

    public static LocationManagerUtil getInstance() {
        return SingletonClassInstance.manage;
    }

    /**
     * Both fields set here are used by doStartGPS; if this has not run, the registration there
     * throws, is caught and logged, and mLocating stays false.
     */
    public void initializeLocationManager(Context context) {
        mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mWorkerHandler = new Handler(handlerThread.getLooper());
        mInitialized = true;
    }

    /**
     * If updates already run, only the flags change and nothing registers a second time.
     */
    public void startGPS() {
        Log.d(TAG, "startGPS");
        mLocationRequested = true;
        mAllowRequestPermission = true;
        if (!mLocating) {
            doStartGPS(true);
        }
    }

    /**
     * Clearing the request first means a later onForeground or permission change will not restart
     * updates.
     */
    public void stopGPS() {
        Log.d(TAG, "stopGPS");
        mLocationRequested = false;
        if (mLocating) {
            doStopGPS();
        }
    }

    /**
     * Either fine or coarse permission is enough. Catching Throwable means a failed registration
     * leaves mLocating false with the request still pending, so onForeground or a permission
     * change can retry.
     */
    private void doStartGPS(boolean requestPermission) {
        Context context = X8Application.getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            try {
                Criteria criteria = new Criteria();
                // Minimum interval of 10 ms and distance of 0 m; an empty Criteria leaves the
                // provider choice to the platform, and callbacks run on the worker looper.
                mLocationManager.requestLocationUpdates(10L, 0, criteria, this, mWorkerHandler.getLooper());
                mLocating = true;
                Log.d(TAG, "doStartGPS: succeed");
            }  catch (Throwable e) {
                Log.d(TAG, "doStartGPS: ex = " + e.getMessage());
                e.printStackTrace();
            }

        }
        else {
            // requestPermission is false when called from onLocationPermissionChanged, so a denial
            // then does not post the event again.
            if (mForeground && requestPermission) {
                Log.d(TAG, "doStartGPS: no permission, request");
                EventBus.getDefault().post(new LocationPermissionRequestEvent());
            }
            else {
                Log.d(TAG, "doStartGPS: no permission " + mForeground + " " + requestPermission);
            }
        }
    }

    private void doStopGPS() {
        try {
            mLocationManager.removeUpdates(this);
            mLocating = false;
            Log.d(TAG, "doStopGPS: succeed");
        }  catch (Throwable e) {
            Log.d(TAG, "doStopGPS: ex = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Retries with the stored permission flag, so returning to the foreground after a permission
     * result does not ask again.
     */
    public void onForeground() {
        mForeground = true;
        if (!mInitialized) {
            Log.d(TAG, "onForeground: not initialized");
            return;
        }
        if (mLocationRequested && !mLocating) {
            Log.d(TAG, "onForeground: resume location");
            doStartGPS(mAllowRequestPermission);
        }
        else {
            Log.d(TAG, "onForeground: ignore");
        }
    }

    /**
     * Only the flag changes; running updates keep going while in the background.
     */
    public void onBackground() {
        mForeground = false;
        if (!mInitialized) {
            Log.d(TAG, "onBackground: not initialized");
            return;
        }
        Log.d(TAG, "onBackground: ignore");
    }

    public void onLocationPermissionChanged() {
        mAllowRequestPermission = false;
        if (mLocationRequested && !mLocating) {
            Log.d(TAG, "onLocationPermissionChanged: refresh location");
            doStartGPS(false);
        }
        else {
            Log.d(TAG, "onLocationPermissionChanged: ignore");
        }
    }

    // Builds a GGA sentence (ddmm.mmmm coordinates) and hands it to the native side
    @Override
    public void onLocationChanged(Location location){
        // For latitude -33.8688: x = 33.8688, v = 33, 33*100 + 0.8688*60 = 3352.1280 with S;
        // longitude 151.2093 gives 15100 + 12.558 = 15112.5580 with E.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("$").append("GPGGA").append(",");
            // GGA time is UTC.
            SimpleDateFormat utc = new SimpleDateFormat("HHmmss.SSS", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            sb.append(utc.format(new Date(location.getTime()))).append(",");
            double x = Math.abs(location.getLatitude());
            int v = (int)x;
            sb.append(String.format(Locale.US, "%.4f", v * 100 + (x-v)*60)).append(",");
            sb.append(location.getLatitude() >= 0 ? "N" : "S").append(",");
            x = Math.abs(location.getLongitude());
            v = (int)x;
            sb.append(String.format(Locale.US, "%.4f", v * 100 + (x-v)*60)).append(",");
            sb.append(location.getLongitude() >= 0 ? "E" : "W").append(",");
            // These three empty fields are fix quality, satellite count and HDOP.
            sb.append(",");
            sb.append(",");
            sb.append(",");
            // Altitude in metres to one decimal; the four commas after the M unit leave the geoid
            // separation, its unit, age and station fields empty.
            sb.append(String.format(Locale.US, "%.1f", location.getAltitude())).append(",");
            sb.append("M").append(",");
            sb.append(",");
            sb.append(",");
            sb.append(",");
            sb.append(",");
            sb.append('\n');
            String nmea = sb.toString();
            Log.d(TAG, "onLocationChanged: nmea = " + nmea);
            // Runs on the worker thread; any exception from formatting or the native call is
            // caught and logged, so that fix is dropped.
            FullJniUtil.getInstance().GPSNmeaChanged(nmea);
        } catch (Throwable e) {
            Log.d(TAG, "onLocationChanged: ex = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Status and provider callbacks are ignored; only onLocationChanged does any work.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onProviderDisabled(String provider) {
    }
}
