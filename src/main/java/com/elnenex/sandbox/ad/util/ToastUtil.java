package com.elnenex.sandbox.ad.util;

import android.content.Context;

import com.blankj.utilcode.util.t;

import me.drakeet.support.toast.ToastCompat;

public class ToastUtil {
    /**
     * When the check passes, the application context replaces the caller's, so the toast does not
     * hold on to the passed context.
     */
    public static void showToast(Context context, int resId, int duration) {
        if (t.k()) {
            context = context.getApplicationContext();
        }
        ToastCompat.makeText(context, resId, duration).show();
    }

    public static void showToast(Context context, String text, int duration) {
        if (t.k()) {
            context = context.getApplicationContext();
        }
        ToastCompat.a(context, text, duration).show();
    }
}
