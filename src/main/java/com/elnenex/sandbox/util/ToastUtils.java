/*
 * Shows toasts through ToastCompat from either a literal string or a string resource, passing the
 * application context instead of the given one whenever SystemUtil.shouldUseAppContext() returns
 * true.
 */
package com.elnenex.sandbox.util;

import android.content.Context;

import me.drakeet.support.toast.ToastCompat;

public class ToastUtils {

    public static void showToast(Context ctx, String text, int duration) {
        ToastCompat.makeText(SystemUtil.shouldUseAppContext() ? ctx.getApplicationContext() : ctx, text, duration).show();
    }

    public static void showResToast(Context ctx, int resId, int duration) {
        ToastCompat.makeText(SystemUtil.shouldUseAppContext() ? ctx.getApplicationContext() : ctx, resId, duration).show();
    }
}
