/*
 * Static flag and listener of the notification pairing way, with stop as the one routine that ends
 * it.
 */
package com.vellenor.killer.disabler.internal;

import android.app.NotificationManager;
import android.content.Context;

/**
 * State of the notification pairing way. running and activeListener change together under the
 * class lock.
 */
public abstract class PairingNotifier {
    public static boolean running;
    public static PairingNotificationListener activeListener;

    public static void stop(Context context) {
        synchronized (PairingNotifier.class) {
            // running is cleared before the listener is removed, so a callback already under way
            // no longer posts.
            running = false;
            if (activeListener != null) {
                // Removing the listener stops the shared discovery if no other listener remains.
                AdbMdnsScanner.getInstance(context).removeListener(activeListener);
                activeListener = null;
            }
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NotificationHelper.NOTIFICATION_ID);
    }
}
