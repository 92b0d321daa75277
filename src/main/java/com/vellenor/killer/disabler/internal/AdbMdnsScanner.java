/*
 * Keeps one process-wide mDNS browse for the ADB TLS pairing service and passes each result to the
 * registered DiscoveryListener objects. The first new listener starts NsdManager discovery and
 * removing the last one stops it, so discovery runs only while someone listens. Each found service
 * is resolved, its port is stored in the shared port field and then handed to every listener. The
 * host stays the loopback address, so callers pair with this same device.
 */
package com.vellenor.killer.disabler.internal;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds the pairing port that adbd announces over mDNS while Settings shows "Pair device with
 * pairing code". Discovery runs while at least one listener is registered.
 */
public final class AdbMdnsScanner {
    public static final String SERVICE_TYPE = "_adb-tls-pairing._tcp";
    /**
     * Created once by getInstance and then shared, so every caller sees the same port and listener
     * list.
     */
    public static AdbMdnsScanner instance;

    /**
     * Last port that a resolve reported. It is 0 until then, and callers may set it back to 0 to
     * force a fresh wait.
     */
    public int port;
    public String host = "127.0.0.1";
    /**
     * Copy-on-write, so the NSD callbacks can loop over it while other threads add or remove
     * listeners.
     */
    public final CopyOnWriteArrayList<DiscoveryListener> listeners = new CopyOnWriteArrayList<>();
    public final NsdManager nsdManager;
    /**
     * Non-null while a discovery is running or starting; it is also the handle that
     * stopServiceDiscovery needs.
     */
    public NsdManager.DiscoveryListener discovery;

    public AdbMdnsScanner(Context context) {
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    /**
     * Synchronized so that two first calls cannot build two scanners; the application context is
     * kept rather than the caller's.
     */
    public static synchronized AdbMdnsScanner getInstance(Context context) {
        if (instance == null) {
            instance = new AdbMdnsScanner(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void addListener(DiscoveryListener listener) {
        // A duplicate listener changes nothing, and a new one joins a running discovery without
        // starting another.
        if (!listeners.addIfAbsent(listener) || discovery != null) return;
        discovery = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                synchronized (AdbMdnsScanner.this) {
                    // Cleared so that a later addListener with a new listener can try to start
                    // discovery again.
                    discovery = null;
                }
                for (DiscoveryListener l : listeners) l.onError("discovery failed to start: " + errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                AppLog.log("mDNS scan started for " + serviceType);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                for (DiscoveryListener l : listeners) l.onScanStopped();
            }

            @Override
            public void onServiceFound(NsdServiceInfo info) {
                // A found service carries no port yet; only the resolve step returns it.
                nsdManager.resolveService(info, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                        for (DiscoveryListener l : listeners) l.onError("resolve failed: " + errorCode);
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo serviceInfo) {
                        synchronized (AdbMdnsScanner.this) {
                            // The port is stored before the listeners hear of it, so a listener
                            // that reads port from inside its callback already sees the new value.
                            port = serviceInfo.getPort();
                        }
                        for (DiscoveryListener l : listeners) l.onServiceFound(serviceInfo.getServiceName(), serviceInfo.getPort());
                    }
                });
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
            }
        };
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discovery);
    }

    public synchronized void removeListener(DiscoveryListener listener) {
        listeners.remove(listener);
        // Only the last removal stops discovery; clearing the field lets the next first listener
        // start a new one.
        if (listeners.isEmpty() && discovery != null) {
            nsdManager.stopServiceDiscovery(discovery);
            discovery = null;
        }
    }
}
