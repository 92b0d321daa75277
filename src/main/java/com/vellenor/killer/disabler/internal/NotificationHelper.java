/*
 * Builds and posts the single ongoing pairing notification. A port of 0 or less gives a plain
 * waiting notice. A positive port adds a reply action whose RemoteInput collects the code under
 * KEY_PAIRING_CODE and broadcasts it to PairingReplyReceiver. showNotification makes sure the
 * channel exists, then posts under NOTIFICATION_ID, so every new build replaces the one before it.
 */
package com.vellenor.killer.disabler.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.vellenor.killer.disabler.R;

/**
 * The notification pairing way: while the port is unknown (0) the notification waits; once mDNS
 * reports it, a quick reply takes the pairing code to PairingReplyReceiver.
 */
public abstract class NotificationHelper {
    public static final String CHANNEL_ID = "adb_pairing";
    /**
     * One fixed id, so each post replaces the last one and PairingNotifier.stop can cancel it.
     */
    public static final int NOTIFICATION_ID = 1101;
    public static final String KEY_PAIRING_CODE = "pairing_code";

    public static Notification buildPairingNotification(Context context, int port) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(context.getString(R.string.section_options_title))
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        // Without a port there is nothing to pair with, so no reply action is offered.
        if (port <= 0) {
            return builder.setContentText(context.getString(R.string.overlay_status_waiting_port)).build();
        }
        // From Android 12 a PendingIntent must state its mutability, and it must be mutable so the
        // system can add the typed reply to it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds and
        // updates its extras.
        PendingIntent reply = PendingIntent.getBroadcast(context, 0, new Intent(context, PairingReplyReceiver.class), flags);
        RemoteInput input = new RemoteInput.Builder(KEY_PAIRING_CODE).setLabel(context.getString(R.string.killer_notif_reply)).build();
        return builder.setContentText(context.getString(R.string.overlay_status_port_locked, port))
                .addAction(new NotificationCompat.Action.Builder(0, context.getString(R.string.killer_notif_reply), reply)
                        .addRemoteInput(input).build())
                .build();
    }

    public static void showNotification(Context context, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists has no effect, so this can run before every
            // post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.killer_notif_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(NOTIFICATION_ID, notification);
    }
}
