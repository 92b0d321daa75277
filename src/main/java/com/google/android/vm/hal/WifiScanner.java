/*
 * Builds a text report of Wi-Fi networks and hands it to the HAL manager. startThread creates the
 * background thread, and each requestScan posts scanWifi to it, so scans run one at a time in the
 * order requested. scanWifi always writes an entry for the configured network at index 0. When
 * scanning is allowed, it then appends one entry per scan result from index 1, using the short or
 * detailed format depending on the VM version. stopThread ends the thread.
 */
package com.google.android.vm.hal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.google.android.sessions.KLog;
import com.google.android.sessions.StringDecoder;
import com.google.android.sessions.VmHost;

import java.util.List;
import java.util.Locale;

/**
 * Collects Wi-Fi scan results from the host and passes them to the HAL manager.
 */
public class WifiScanner {
    /**
     * Also names the background HandlerThread.
     */
    private static final String TAG = StringDecoder.decode(new byte[]{},
            new byte[]{});

    private final WifiManager wifiManager;

    private final VmHost vmHost;
    private final HALManager halManager;
    /**
     * Set only by startThread, so both stay null until it runs.
     */
    private HandlerThread thread;
    private Handler handler;

    public WifiScanner(Context context, VmHost vmHost, HALManager halManager) {
        this.vmHost = vmHost;
        this.halManager = halManager;

        this.wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    /**
     * A null result stands for the configured network: its BSSID and SSID come from the host
     * configuration, with frequency 2412, level -55 and the current uptime as the timestamp.
     */
    private String formatResult(ScanResult result, int index) {
        StringBuilder raw = new StringBuilder();
        raw.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
        raw.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
        raw.append(String.format(Locale.US, StringDecoder.decode(new byte[]{},
                new byte[]{}), result != null ? result.BSSID : vmHost.getConfig().bssid));
        raw.append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}),
                result != null ? result.frequency : 2412));
        raw.append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}),
                result != null ? result.level : -55));
        raw.append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}),
                result != null ? result.timestamp : SystemClock.uptimeMillis()));
        raw.append(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        raw.append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}),
                result != null ? result.SSID : vmHost.getConfig().ssid));
        raw.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
        return raw.toString();
    }

    /**
     * Starts with the index, and writes the SSID twice: once through encodeSsid and once as plain
     * text. Null results use the same fallback values as formatResult.
     */
    private String formatResultDetailed(ScanResult result, int index) {
        StringBuilder raw = new StringBuilder();
        raw.append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}),
                index));
        raw.append(String.format(Locale.US, StringDecoder.decode(new byte[]{},
                new byte[]{}), result != null ? result.BSSID : vmHost.getConfig().bssid));
        raw.append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}),
                result != null ? result.frequency : 2412));
        raw.append(String.format(Locale.US, StringDecoder.decode(new byte[]{},
                new byte[]{}), result != null ? result.level : -55));
        raw.append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}),
                result != null ? result.timestamp : SystemClock.uptimeMillis()));
        raw.append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}),
                encodeSsid(result != null ? result.SSID : vmHost.getConfig().ssid)));
        raw.append(StringDecoder.decode(new byte[]{},
                new byte[]{}));
        raw.append(String.format(Locale.US, StringDecoder.decode(new byte[]{},
                new byte[]{}), result != null ? result.SSID : vmHost.getConfig().ssid));
        raw.append(StringDecoder.decode(new byte[]{}, new byte[]{}));
        return raw.toString();
    }

    /**
     * Suppresses the lint permission check for the WifiManager calls below.
     */
    @SuppressLint("MissingPermission")
    private void scanWifi() {
        StringBuilder raw = new StringBuilder();

        // The configured network always comes first.
        if (vmHost.getConfig().vmInfo.version <= 5) {
            // VM versions up to 5 get the short format, later versions the detailed one. The same
            // test is repeated for each scan result below, so all entries share one format.
            raw.append(formatResult(null, 0));
        } else {
            raw.append(formatResultDetailed(null, 0));
        }

        // Only scan when the configuration allows it.
        if (vmHost.getConfig().wifiScanEnabled) {
            try {
                // startScan only requests a scan; getScanResults returns the latest results
                // available, which may come from an earlier scan.
                wifiManager.startScan();

                List<ScanResult> scanResults = wifiManager.getScanResults();
                // Results are numbered from 1 because index 0 belongs to the configured network;
                // three results get indexes 1, 2 and 3.
                for (int i = 0; i < scanResults.size(); i++) {
                    if (vmHost.getConfig().vmInfo.version <= 5) {
                        raw.append(formatResult(scanResults.get(i), i + 1));
                    } else {
                        raw.append(formatResultDetailed(scanResults.get(i), i + 1));
                    }
                }
            } catch (Throwable t) {
                // Any failure, including a missing permission, is only logged. The report is still
                // sent with the configured network and whatever entries were appended before the
                // failure.
                KLog.errorWithException(TAG,
                        StringDecoder.decode(new byte[]{}, new byte[]{}), t);
            }
        }

        // Sends the collected data to the HAL manager.
        halManager.WIFIChanged(raw.toString());
    }

    /**
     * Encodes the provided SSID as its length followed by the value of each of its characters.
     *
     * @param ssid the ssid to encode.
     * @return an encoded representation of the ssid that can serve in the result output.
     */
    private String encodeSsid(String ssid) {
        StringBuilder str = new StringBuilder();
        str.append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}),
                ssid.length()));
        // Each character is written as its integer value; for example, "ab" gives a length of 2
        // followed by 97 and 98.
        for (int j = 0; j < ssid.length(); ++j) {
            char ch = ssid.charAt(j);
            str.append(String.format(Locale.US, StringDecoder.decode(new byte[]{}, new byte[]{}),
                    (int) ch));
        }
        return str.toString();
    }

    /**
     * Spawn a background thread to process messages
     */
    public void startThread() {
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Runs a scan on the background thread and passes the results to the HAL manager.
     */
    public void requestScan() {
        // startThread must have run first, because handler is null until then. After stopThread,
        // posts go to a looper that has quit, and the scan does not run.
        handler.post(this::scanWifi);
    }

    public void stopThread() {
        // The null check lets this be called before startThread. Quitting drops any scans still
        // queued.
        if (thread != null) {
            thread.quit();
        }
    }
}
