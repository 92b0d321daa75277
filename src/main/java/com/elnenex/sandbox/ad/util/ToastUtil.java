/*
 * Shows a toast through ToastCompat, from either a string resource id or literal text. When
 * RomUtils.isXiaomi() is true, the context is first swapped for its application context.
 */
package com.elnenex.sandbox.ad.util;

import android.content.Context;

import com.blankj.utilcode.util.RomUtils;

import me.drakeet.support.toast.ToastCompat;

public class ToastUtil {
    public static void showToast(Context context, int resId, int duration) {
        if (RomUtils.isXiaomi()) {
            context = context.getApplicationContext();
        }
        ToastCompat.makeText(context, resId, duration).show();
    }

    public static void showToast(Context context, String text, int duration) {
        if (RomUtils.isXiaomi()) {
            context = context.getApplicationContext();
        }
        ToastCompat.makeText(context, text, duration).show();
    }
}
