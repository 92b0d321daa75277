/*
 * Discovery callback that stores the reported port and service name in slot 0 of the caller's
 * arrays and releases the caller's latch. An error is logged and also releases the latch.
 */
package com.vellenor.killer.disabler.internal;

import java.util.concurrent.CountDownLatch;

public final class PortDiscoveryListener implements DiscoveryListener {
    public final int[] ports;
    public final String[] serviceNames;
    public final CountDownLatch latch;

    public PortDiscoveryListener(int[] ports, String[] serviceNames, CountDownLatch latch) {
        this.ports = ports;
        this.serviceNames = serviceNames;
        this.latch = latch;
    }

    @Override
    public final void onError(String err) {
        AppLog.log("mDNS discovery notice: " + err);
        // The arrays are left unchanged on error.
        latch.countDown();
    }

    @Override
    public final void onScanStopped() {
    }

    @Override
    public final void onServiceFound(String serviceName, int port) {
        // Unlike FreshPortListener, any port is accepted, including 0.
        ports[0] = port;
        serviceNames[0] = serviceName;
        AppLog.log("mDNS dynamically detected active pairing port: " + port);
        latch.countDown();
    }
}
