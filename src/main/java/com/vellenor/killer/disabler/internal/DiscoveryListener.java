/*
 * Callbacks that AdbMdnsScanner makes from NSD threads: a start failure, a resolve failure, a
 * stopped scan, and each resolved pairing service with its port.
 */
package com.vellenor.killer.disabler.internal;

/**
 * Told by AdbMdnsScanner of each wireless-debugging pairing service that mDNS resolves.
 */
public interface DiscoveryListener {
    void onError(String err);
    void onScanStopped();
    void onServiceFound(String serviceName, int port);
}
