/*
 * Copies the host battery state into newline-terminated, one-value-per-file text files under the
 * VM rootfs, in a power_supply-style layout. initializeBatteryManager must run first: it resolves
 * the target directories, starts a single background HandlerThread, and registers this receiver
 * for ACTION_BATTERY_CHANGED. Each broadcast is turned into text values, and each file write is
 * queued as a message to that one thread, so writes leave the broadcast thread and happen in send
 * order. After the values, a commit message writes "1" to a power_update marker file, which
 * therefore lands after every value of the same broadcast.
 */
package com.elnenex.sandbox.vm.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.blankj.utilcode.util.FileIOUtils;
import com.elnenex.sandbox.vm.VMEngine;

import java.io.File;

public class BatteryManagerUtil extends BroadcastReceiver {
    private static final String TAG = "BatteryManagerUtil";

    /**
     * Absolute directory paths under the VM rootfs, set by initializeBatteryManager and null
     * before it; onReceive builds every target path from them.
     */
    private String dirbattery;
    private String dirusb;
    private String dirdc;
    /**
     * Marker file that gets "1" after each batch of value writes.
     */
    private String fileupdate;
    private HandlerThread mHandlerThreadBattery;
    private static final int MSG_SEND_BATTERY = 1;
    private static final int MSG_COMMIT_UPDATE = 2;

    /**
     * Null until initializeBatteryManager runs; until then sendBattery and commitUpdate drop their
     * requests without error.
     */
    private Handler handlerBattery;

    /**
     * Holder class: the JVM creates the single instance lazily, on the first getInstance call.
     */
    private static class SingletonClassInstance {
        private static final BatteryManagerUtil manage = new BatteryManagerUtil();
    }

    /**
     * A single looper thread handles every write, so files are written in the order their messages
     * were sent.
     */
    private void InitializeBatteryHandler() {
        mHandlerThreadBattery = new HandlerThread("BatteryManagerUtil");
        mHandlerThreadBattery.start();
        handlerBattery = new Handler(mHandlerThreadBattery.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEND_BATTERY: {
                        Bundle data = msg.getData();
                        // The Bundle carries the target path and its full text; the file is
                        // written with that string.
                        FileIOUtils.writeFileFromString(data.getString("fileName"), data.getString("content"));
                        break;
                    }
                    case MSG_COMMIT_UPDATE: {
                        // Because the single looper handles messages first in, first out, this
                        // runs after all value writes queued before it.
                        FileIOUtils.writeFileFromString(fileupdate, "1");
                    }
                }
                // Returning false lets the Handler go on to its own handleMessage, which does
                // nothing by default.
                return false;
            }
        });
    }

    private void commitUpdate() {
        if (handlerBattery != null) {
            Message message = new Message();
            message.what = MSG_COMMIT_UPDATE;
            handlerBattery.sendMessage(message);
        }
    }

    public static BatteryManagerUtil getInstance() {
        return SingletonClassInstance.manage;
    }

    /**
     * Only queues the write; the file changes later on the handler thread.
     */
    private void sendBattery(String fileName, String content) {
        if (handlerBattery != null) {
            Message message = new Message();
            message.what = MSG_SEND_BATTERY;
            Bundle data = new Bundle();
            data.putString("fileName", fileName);
            data.putString("content", content);
            message.setData(data);
            handlerBattery.sendMessage(message);
        }
    }

    /**
     * Paths and handler are set before registering, because registering for the sticky
     * ACTION_BATTERY_CHANGED broadcast can deliver the current state to onReceive at once. A
     * registration failure is only printed.
     */
    public void initializeBatteryManager(Context app) {
        String rootfs = VMEngine.getInstance().getRootfsPath();
        // For a rootfs R this gives R/socket/vmhal/power_supply/battery; File places the child
        // under the parent despite its leading slash.
        dirbattery = new File(rootfs, "/socket/vmhal/power_supply/battery").getAbsolutePath();
        dirusb = new File(rootfs, "/socket/vmhal/power_supply/usb").getAbsolutePath();
        dirdc = new File(rootfs, "/socket/vmhal/power_supply/dc").getAbsolutePath();
        fileupdate = new File(rootfs, "/socket/vmhal/power_update").getAbsolutePath();
        InitializeBatteryHandler();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            app.registerReceiver(this, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            return;
        }

        // Levels below 20 are reported as 20, and a missing extra reads as 0 and so also becomes
        // 20: 7 gives "20\n", 85 gives "85\n".
        int level = intent.getIntExtra("level", 0);
        if (level < 20) {
            level = 20;
        }
        // -1 when no plug extra is present, which leads to the both-offline branch below.
        int plugged = intent.getIntExtra("plugged", -1);
        int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
        String statusstr = getBatteryStatusString(status);
        int temp = intent.getIntExtra("temperature", 0);
        int voltage = intent.getIntExtra("voltage", 0);
        int health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
        String healthstr = getBatteryHealthString(health);
        // A missing technology extra gives null, which string concatenation writes as the text
        // null.
        String technology = intent.getStringExtra("technology");
        int charge_counter = intent.getIntExtra("charge_counter", 0);

        sendBattery(new File(dirbattery, "/capacity").getAbsolutePath(), "" + level + "\n");
        sendBattery(new File(dirbattery, "/status").getAbsolutePath(), statusstr + "\n");
        sendBattery(new File(dirbattery, "/temp").getAbsolutePath(), "" + temp + "\n");
        sendBattery(new File(dirbattery, "/voltage_now").getAbsolutePath(), "" + voltage + "\n");
        sendBattery(new File(dirbattery, "/technology").getAbsolutePath(), technology + "\n");
        sendBattery(new File(dirbattery, "/health").getAbsolutePath(), healthstr + "\n");
        sendBattery(new File(dirbattery, "/charge_counter").getAbsolutePath(), "" + charge_counter + "\n");
        // present is written as 1 on every broadcast.
        sendBattery(new File(dirbattery, "/present").getAbsolutePath(), "1\n");

        // AC power is reported on the dc node as "Mains" and USB on the usb node; the other
        // supply goes offline. Any other plug value, including -1 for none, marks both offline.
        if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
            sendBattery(new File(dirusb, "/online").getAbsolutePath(), "0\n");
            sendBattery(new File(dirdc, "/online").getAbsolutePath(), "1\n");
            sendBattery(new File(dirdc, "/type").getAbsolutePath(), "Mains\n");
        } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
            sendBattery(new File(dirdc, "/online").getAbsolutePath(), "0\n");
            sendBattery(new File(dirusb, "/online").getAbsolutePath(), "1\n");
            sendBattery(new File(dirusb, "/type").getAbsolutePath(), "USB\n");
        } else {
            sendBattery(new File(dirusb, "/online").getAbsolutePath(), "0\n");
            sendBattery(new File(dirdc, "/online").getAbsolutePath(), "0\n");
        }
        // Queued last so the marker follows every write above it.
        commitUpdate();
    }

    private String getBatteryHealthString(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "Cold";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "Dead";
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "Good";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "Overheat";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "Over voltage";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "Unspecified failure";
            default:
                return "Unknown";
        }
    }

    private String getBatteryStatusString(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "Charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "Discharging";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "Full";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "Not charging";
            default:
                return "Unknown";
        }
    }

}
