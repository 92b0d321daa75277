/*
 * Listener that the notification way registers with AdbMdnsScanner. Errors are only logged, and a
 * resolved port replaces the waiting notification with one that carries a reply action.
 */
package com.vellenor.killer.disabler.internal;

import android.content.Context;

/**
 * Turns the waiting pairing notification into one with a quick reply once mDNS reports the port.
 */
public final class PairingNotificationListener implements DiscoveryListener {
    public final Context context;

    public PairingNotificationListener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onError(String err) {
        AppLog.log("mDNS discovery notice: " + err);
    }

    @Override
    public void onScanStopped() {
    }

    @Override
    public void onServiceFound(String serviceName, int port) {
        // Checking running drops announcements that arrive after PairingNotifier.stop, so a
        // cancelled notification is not posted again.
        if (PairingNotifier.running && port > 0) {
            AppLog.log("Pairing port " + port + " found: reply to the notification with the code");
            NotificationHelper.showNotification(context, NotificationHelper.buildPairingNotification(context, port));
        }
    }
}
