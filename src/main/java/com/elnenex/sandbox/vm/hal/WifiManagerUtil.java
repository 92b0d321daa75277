/*
 * Guest Wi-Fi requests are queued as scans on a single background thread, which is created by the
 * first request that asks for scanning. Each scan reads the host's current results and formats
 * them as text. It passes the whole block to FullJniUtil.MyWIFIChanged, so the native side
 * receives one string per scan.
 */
package com.elnenex.sandbox.vm.hal;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.elnenex.sandbox.app.X8Application;

import java.util.Locale;

/**
 * Answers the guest's Wi-Fi HAL with the host's scan results: one line per access point,
 * handed to the native side through FullJniUtil.MyWIFIChanged.
 */
public class WifiManagerUtil {
    private static final String TAG = "WifiManagerUtil";
    /**
     * Null until the first call with a nonzero mode. It is set under the method's lock, so only
     * one worker thread is ever started.
     */
    private Handler mWorkerHandler;

    private static class SingletonClassInstance {
        private static final WifiManagerUtil manage = new WifiManagerUtil();
    }

    public static WifiManagerUtil getInstance() {
        return SingletonClassInstance.manage;
    }

    /** Scans `times` times (at least once) on a worker thread; mode 0 asks for no scan. */
    public synchronized void SetWifiStart(int mode, int times) {
        Log.d(TAG, "SetWifiStart: mode = " + mode + ", times = " + times);
        if (mode == 0) {
            return;
        }
        if (mWorkerHandler == null) {
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();
            mWorkerHandler = new Handler(handlerThread.getLooper());
        }
        // A times value of 0 or below still queues one scan. A times value of 3 queues three,
        // which run one after another on the worker.
        for (int i = 0; i < Math.max(times, 1); i++) {
            mWorkerHandler.post(this::scan);
        }
    }

    private void scan() {
        try {
            WifiManager wifiManager = (WifiManager) X8Application.getAppContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.startScan();
            StringBuilder sb = new StringBuilder();
            for (ScanResult result : wifiManager.getScanResults()) {
                // Locale.US keeps the numbers in ASCII digits whatever the device language. An
                // empty result list sends an empty string.
                sb.append(String.format(Locale.US, "bssid=%s frequency=%d level=%d ssid=%s\n",
                        result.BSSID, result.frequency, result.level, result.SSID));
            }
            FullJniUtil.getInstance().MyWIFIChanged(sb.toString());
        } catch (Throwable e) {
            // When a scan fails, nothing is sent for it.
            Log.d(TAG, "scan: ex = " + e.getMessage());
        }
    }
}
