/*
 * Turns device location fixes into NMEA text and passes it to the HAL manager through
 * GPSNmeaChanged. A config-selected mode either listens to LocationManager updates or replays a
 * fixed coordinate pair from config once a second. Either way, every fix ends in
 * onLocationChanged, run on the handler thread. Callers must run startHandlerThread before start.
 * The started, active, resumed and locationRequested flags decide when tracking is retried after a
 * resume or a permission result.
 */
package com.google.android.vm.hal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.android.sessions.KLog;
import com.google.android.sessions.StringDecoder;
import com.google.android.sessions.VmHost;
import com.google.android.vm.model.PermissionRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("MissingPermission")
public class GpsNmeaProvider implements LocationListener, PermissionRequest.Callback {

    private static final String LOG_TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * True while updates or the fixed-location loop run. stop and onResume use it to avoid
     * starting or stopping twice.
     */
    private boolean active;
    private final Context context;
    /**
     * Mode captured when tracking starts, so stopTracking tears down that mode even if the config
     * changes meanwhile.
     */
    private String locationMode;
    /**
     * Set by every delivered fix and cleared by the 10-second check, so a null there means no fix
     * arrived during the last interval.
     */
    private Location lastLocation;
    private HandlerThread handlerThread;
    private Handler handler;
    private final LocationManager locationManager;
    private final VmHost vmHost;
    private boolean started;
    /**
     * Only while resumed may a missing permission raise a new PermissionRequest.
     */
    private boolean resumed;
    /**
     * True from start until a permission result arrives, so onResume asks again only if no answer
     * came yet.
     */
    private boolean locationRequested;
    private final HALManager halManager;
    /**
     * The builder and Date are reused for every fix without locking; this works because all fixes
     * are delivered on the single handler thread.
     */
    private final StringBuilder sentenceBuilder = new StringBuilder();
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dateFormat;
    private final Date date;

    public GpsNmeaProvider(Context context, VmHost vmHost, HALManager halManager) {
        this.timeFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}), Locale.US);
        this.dateFormat = new SimpleDateFormat(StringDecoder.decode(new byte[]{}, new byte[]{}), Locale.US);
        // NMEA times and dates are UTC.
        this.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = new Date();
        this.context = context;
        this.vmHost = vmHost;
        this.halManager = halManager;
        this.locationManager = (LocationManager) context.getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * Returns whether updates were registered, and that result becomes active. Without permission
     * it may post one PermissionRequest, but only if none is already on the event bus, the screen
     * is resumed and the caller allows asking. A later onResult or onResume then retries.
     */
    private boolean startLocationUpdates(boolean requestPermission) {
        if (!hasLocationPermission()) {
            KLog.info(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (vmHost.getEventBus().find(PermissionRequest.class) == null && resumed && requestPermission) {
                vmHost.getEventBus().post(new PermissionRequest(new String[]{}, this));
            }
            return false;
        }

        try {
            // Clearing before the first check run means the check, posted right away, emits the
            // last known location at once if no fix has come yet.
            this.lastLocation = null;
            Criteria criteria = new Criteria();
            // A 10 ms minimum time and zero minimum distance ask for every update the provider
            // gives. Passing the handler's looper delivers callbacks on the same thread as the
            // fallback check.
            this.locationManager.requestLocationUpdates(10L, 0f, criteria, this, this.handler.getLooper());
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // No update arrived during the last interval: fall back to the last known location.
                    if (GpsNmeaProvider.this.lastLocation == null) {
                        Location location = GpsNmeaProvider.this.findLastKnownLocation();
                        if (location != null) {
                            GpsNmeaProvider.this.onLocationChanged(location);
                        }
                    }

                    // A fallback fix also sets lastLocation, so clearing it here makes the
                    // fallback repeat every 10 seconds until real updates resume.
                    GpsNmeaProvider.this.lastLocation = null;
                    GpsNmeaProvider.this.handler.postDelayed(this, 10000L);
                }
            });
            return true;
        } catch (Throwable error) {
            KLog.errorWithException(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}), error);
            return false;
        }
    }

    private void startTracking(boolean requestPermission) {
        // If the config mode matches neither known mode, neither branch runs and active keeps its
        // previous value.
        this.locationMode = this.vmHost.getConfig().locationMode;
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(this.locationMode)) {
            this.active = startLocationUpdates(requestPermission);
        } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(this.locationMode)) {
            this.active = startFixedLocationUpdates();
        }
    }

    /**
     * Checks the configured coordinates once up front, so an unparsable setting leaves active
     * false instead of starting a loop that emits nothing.
     */
    private boolean startFixedLocationUpdates() {
        if (parseCoordinates(this.vmHost.getConfig().fixedLocation) == null) {
            return false;
        }

        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Reparsed on every tick, so config edits take effect within a second. If the
                // value turns invalid, that tick emits nothing but the loop keeps rescheduling.
                double[] coordinates = GpsNmeaProvider.this.parseCoordinates(GpsNmeaProvider.this.vmHost.getConfig().fixedLocation);
                if (coordinates != null) {
                    Location location = new Location(StringDecoder.decode(new byte[]{}, new byte[]{}));
                    // The fix time is the current time, so each repeated fix carries a fresh NMEA
                    // timestamp.
                    location.setTime(System.currentTimeMillis());
                    location.setLatitude(coordinates[0]);
                    location.setLongitude(coordinates[1]);
                    GpsNmeaProvider.this.onLocationChanged(location);
                }

                GpsNmeaProvider.this.handler.postDelayed(this, 1000L);
            }
        });
        return true;
    }

    private boolean stopLocationUpdates() {
        try {
            // Clearing all handler messages also ends the 10-second fallback loop posted by
            // startLocationUpdates.
            this.handler.removeCallbacksAndMessages(null);
            this.locationManager.removeUpdates(this);
            return true;
        } catch (Throwable error) {
            KLog.errorWithException(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}), error);
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    private void stopTracking() {
        if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(this.locationMode)) {
            // active stays true only if teardown threw. A later stop then tries again.
            this.active = !stopLocationUpdates();
        } else if (StringDecoder.decode(new byte[]{}, new byte[]{}).equals(this.locationMode)) {
            this.active = !stopFixedLocationUpdates();
        }
    }

    private boolean stopFixedLocationUpdates() {
        this.handler.removeCallbacksAndMessages(null);
        return true;
    }

    /**
     * Prefers the last location of the best enabled provider, then the second named provider, then
     * the first. It queries both named providers even when the best one answers, and any exception
     * yields null.
     */
    private Location findLastKnownLocation() {
        try {
            Location firstProviderLocation = this.locationManager.getLastKnownLocation(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Location secondProviderLocation = this.locationManager.getLastKnownLocation(StringDecoder.decode(new byte[]{}, new byte[]{}));
            Criteria criteria = new Criteria();
            String bestProvider = this.locationManager.getBestProvider(criteria, true);
            Location bestLocation = null;
            if (!TextUtils.isEmpty(bestProvider)) {
                bestLocation = this.locationManager.getLastKnownLocation(bestProvider);
            }

            if (bestLocation != null) {
                return bestLocation;
            }

            if (secondProviderLocation != null) {
                return secondProviderLocation;
            }

            return firstProviderLocation;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Either of the two permissions is enough to request updates.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this.context, StringDecoder.decode(new byte[]{}, new byte[]{})) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this.context, StringDecoder.decode(new byte[]{}, new byte[]{})) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Takes the first two parts of the split as latitude and longitude and ignores any extra
     * parts. Empty input gives null. Input with fewer than two parts, or non-numeric parts, throws
     * inside the try and also gives null.
     */
    private double[] parseCoordinates(String rawCoordinates) {
        try {
            if (TextUtils.isEmpty(rawCoordinates)) {
                return null;
            }

            double lat = Double.parseDouble(rawCoordinates.split(StringDecoder.decode(new byte[]{}, new byte[]{}))[0]);
            double lon = Double.parseDouble(rawCoordinates.split(StringDecoder.decode(new byte[]{}, new byte[]{}))[1]);
            return new double[]{lat, lon};
        } catch (Throwable error) {
            error.printStackTrace();
            return null;
        }
    }

    @Override
    public void onResult(String[] permissions, int[] grantResults) {
        // Clears the pending-request flag whatever was granted. Retrying with requestPermission
        // false means a denial does not trigger another prompt in a loop.
        this.locationRequested = false;
        if (this.started && !this.active) {
            KLog.debug(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            startTracking(false);
        } else {
            KLog.debug(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public void onPause() {
        this.resumed = false;
        KLog.debug(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    public void onResume() {
        // Resume retries only if start was called and tracking is not running. It may prompt only
        // while the request from start is still unanswered.
        this.resumed = true;
        if (this.started && !this.active) {
            KLog.debug(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            startTracking(this.locationRequested);
        } else {
            KLog.debug(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
    }

    public void startHandlerThread() {
        this.handlerThread = new HandlerThread(LOG_TAG);
        this.handlerThread.start();
        // The Handler is bound to this thread's looper. Every later post and location callback
        // runs here, and start depends on this field.
        this.handler = new Handler(this.handlerThread.getLooper());
    }

    public void start() {
        KLog.debug(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.started = true;
        // Marks that a permission prompt is still allowed, which onResume later checks.
        this.locationRequested = true;
        if (!this.active) {
            startTracking(true);
        }
    }

    public void release() {
        if (this.handlerThread != null) {
            // The looper is quit before stop clears the handler's messages and location updates.
            this.handlerThread.quit();
        }

        stop();
    }

    public void stop() {
        KLog.debug(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
        this.started = false;
        // Stops only when tracking is running. The flag is cleared whatever active is, so onResume
        // will not restart tracking.
        if (this.active) {
            stopTracking();
        }
    }

    // Builds two NMEA sentences from the fix (coordinates as degrees and minutes) and hands them to the HAL.
    @Override
    public void onLocationChanged(Location location) {
        try {
            this.lastLocation = location;
            this.sentenceBuilder.setLength(0);
            // The shared Date takes the fix time, and both formatters render it in UTC.
            this.date.setTime(location.getTime());
            // Latitude and longitude become degrees times 100 plus minutes. For example, 37.7749
            // gives 37*100 + 0.7749*60 = 3700 + 46.494 = 3746.494. The absolute value drops the
            // sign, and the hemisphere text is chosen by whether the coordinate is at least zero.
            // Speed is scaled by 1.944, roughly metres per second to knots. Each sentence ends
            // with a newline.
            this.sentenceBuilder.append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(this.timeFormat.format(this.date)).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}), ((int) Math.abs(location.getLatitude())) * 100.0 + (Math.abs(location.getLatitude()) - ((int) Math.abs(location.getLatitude()))) * 60.0)).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(location.getLatitude() >= 0.0 ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}), ((int) Math.abs(location.getLongitude())) * 100.0 + (Math.abs(location.getLongitude()) - ((int) Math.abs(location.getLongitude()))) * 60.0)).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(location.getLongitude() >= 0.0 ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}), location.getAltitude())).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append("\n").append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(this.timeFormat.format(this.date)).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}), ((int) Math.abs(location.getLatitude())) * 100.0 + (Math.abs(location.getLatitude()) - ((int) Math.abs(location.getLatitude()))) * 60.0)).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(location.getLatitude() >= 0.0 ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}), ((int) Math.abs(location.getLongitude())) * 100.0 + (Math.abs(location.getLongitude()) - ((int) Math.abs(location.getLongitude()))) * 60.0)).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(location.getLongitude() >= 0.0 ? StringDecoder.decode(new byte[]{}, new byte[]{}) : StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}), location.getSpeed() * 1.944)).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}), location.getBearing())).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(this.dateFormat.format(this.date)).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(StringDecoder.decode(new byte[]{}, new byte[]{})).append("\n");
            // Any failure while building or delivering is logged, and the next fix rebuilds the
            // text from scratch.
            this.halManager.GPSNmeaChanged(this.sentenceBuilder.toString());
        } catch (Throwable error) {
            KLog.errorWithException(LOG_TAG, StringDecoder.decode(new byte[]{}, new byte[]{}), error);
        }
    }

    /**
     * Provider enable and disable events are ignored. The 10-second fallback covers gaps while the
     * provider is off.
     */
    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
