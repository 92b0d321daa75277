/*
 * Base for the VM's foreground service. It registers with EventBus while alive and turns every
 * ShutdownResult, posted by VMEngine.shutdown, into a call to the subclass's onVMExit. It also
 * offers showForegroundNotification, which subclasses call to post the ongoing notification and go
 * to the foreground. The service cannot be bound.
 */
package com.elnenex.sandbox.vm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.vm.message.ShutdownResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A service that keeps the VM running in the foreground; onVMExit is called when the VM shuts
 * down.
 */
public abstract class AbsVMService extends Service {
    private static final String CHANNEL_ID = "vm";

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lasts from onCreate to onDestroy, so a ShutdownResult posted in that window
        // reaches onVMShutdown. Under EventBus's default posting mode, the handler runs on the
        // thread that posted.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs for every ShutdownResult, whether shutdown succeeded or a restart was asked for.
     */
    @Subscribe
    public void onVMShutdown(ShutdownResult result) {
        onVMExit();
    }

    protected abstract void onVMExit();

    protected void showForegroundNotification(int notificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist from Android 8; registering the same id again does not
            // create a second channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.vm_notification_channel), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.vm_notification_running))
                .setOngoing(true)
                .build();
        // From Android 14 the platform expects the foreground service type to be passed here, and
        // it must be one declared for this service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(notificationId, notification);
        }
    }
}
