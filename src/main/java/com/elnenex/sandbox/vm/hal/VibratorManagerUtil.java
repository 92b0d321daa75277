/*
 * Parses the guest's duration and runs one host vibration. It returns "1" once the request is
 * handed to the vibrator and "0" on any exception.
 */
package com.elnenex.sandbox.vm.hal;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import com.blankj.utilcode.util.Utils;

/**
 * Vibrates the host device when the guest asks; the argument is the duration in milliseconds.
 */
public class VibratorManagerUtil {
    private static final String TAG = "VibratorManagerUtil";

    private static class SingletonClassInstance {
        private static final VibratorManagerUtil manage = new VibratorManagerUtil();
    }

    public static VibratorManagerUtil getInstance() {
        return SingletonClassInstance.manage;
    }

    public String vibrate(String millis) {
        try {
            Vibrator vibrator = (Vibrator) Utils.getApp().getSystemService(Context.VIBRATOR_SERVICE);
            // Spaces around the text are trimmed first. Text that is not a whole number, such as
            // "1.5", fails parsing and answers "0".
            vibrator.vibrate(Long.parseLong(millis.trim()));
            return "1";
        } catch (Throwable e) {
            Log.d(TAG, "vibrate: ex = " + e.getMessage());
            return "0";
        }
    }
}
