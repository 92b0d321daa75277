/*
 * Works around a toast crash on one Android release by replacing the toast's internal handler
 * through reflection.
 */
package com.elnenex.sandbox.business.common;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtils {
    /**
     * On Android 7.1 a toast whose window token is gone throws BadTokenException from its own
     * handler; this wraps that handler so the toast is dropped instead.
     */
    public static void prepare(Toast toast) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            // If these hidden fields are missing or can't be reached, the exception is ignored and
            // the toast is left as it was.
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            final Handler handler = (Handler) handlerField.get(tn);
            // The wrapper runs on the same looper, passes every message on and only swallows
            // BadTokenException. Call this before show, because messages already queued on the old
            // handler are not covered.
            handlerField.set(tn, new Handler(handler.getLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    try {
                        handler.dispatchMessage(msg);
                    } catch (WindowManager.BadTokenException ignored) {
                    }
                }
            });
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
