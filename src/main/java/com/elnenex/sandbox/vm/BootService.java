/*
 * Starts the VM's init either directly in the caller's process or inside this service, which keeps
 * a foreground notification and runs init at most once until the VM exits.
 */
package com.elnenex.sandbox.vm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class BootService extends AbsVMService {
    private static final String TAG = "BootService";

    /**
     * Non-daemon mode returns VMEngine.startInit's own result; daemon mode returns 0 once the
     * service launch is requested, or Integer.MIN_VALUE if the launch throws.
     */
    public static int start(final Context context, boolean daemon, String args) {
        if (!daemon) {
            return VMEngine.startInit(args);
        }
        Intent intent = new Intent(context, BootService.class);
        intent.putExtra("params", args);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            return 0;
        } catch (Throwable ex) {
            ex.printStackTrace();
            Log.e(TAG, "[startBoot] ex: " + ex.getMessage());
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Set after init runs, so repeated start commands only refresh the notification; onVMExit
     * clears it so a later start can run init again.
     */
    private boolean started;

    @Override
    protected void onVMExit() {
        Log.d(TAG, "onVMExit");
        started = false;
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        showForegroundNotification(9999);
        if (!started) {
            String args = intent.getStringExtra("params");
            VMEngine.startInit(args);
            started = true;
        }
        return START_NOT_STICKY;
    }
}
