/*
 * Discovery callback that records a found port and service name in slot 0 of the caller's arrays
 * and releases the caller's latch. An error releases the latch too and leaves the arrays
 * unchanged.
 */
package com.vellenor.killer.disabler.internal;

import java.util.concurrent.CountDownLatch;

public final class FreshPortListener implements DiscoveryListener {
    public final int[] ports;
    public final String[] serviceNames;
    public final CountDownLatch latch;

    public FreshPortListener(int[] ports, String[] serviceNames, CountDownLatch latch) {
        this.ports = ports;
        this.serviceNames = serviceNames;
        this.latch = latch;
    }

    @Override
    public final void onError(String err) {
        latch.countDown();
    }

    @Override
    public final void onScanStopped() {
    }

    @Override
    public final void onServiceFound(String serviceName, int port) {
        // A port of 0 or below is ignored and does not release the latch.
        if (port > 0) {
            ports[0] = port;
            serviceNames[0] = serviceName;
            AppLog.log("Fresh pairing port found via mDNS: " + port);
            latch.countDown();
        }
    }
}
