/*
 * Process-wide singleton that forwards update checks to an IX8Updater implementation created by
 * class name through reflection. init must be called exactly once before getInstance: a second
 * init, or getInstance before init, throws. If the implementation cannot be created, the error is
 * printed and every call does nothing, with the boolean methods returning false.
 */
package com.elnenex.sandbox.update;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ReflectUtils;

public class X8Updater {
    /**
     * Result kinds carried by CheckUpdateResultEvent; X8UpdateParser picks one per server
     * strategy, and NO_UPDATE when parsing fails.
     */
    public static final int NO_UPDATE = 0;
    public static final int REDDOT_UPDATE = 1;
    public static final int PERIODIC_UPDATE = 2;
    public static final int DIALOG_UPDATE = 3;
    public static final int FORCE_UPDATE = 4;

    public interface IX8Updater {
        void checkUpdate(Activity activity, boolean fromUser, boolean silent);
        boolean checkUpdate(Activity activity);
        boolean isFailed();
    }
    private IX8Updater mImpl;

    private static X8Updater sInstance;

    private X8Updater(Context context) {
        try {
            // Calls X8UpdaterImpl's Context constructor; any failure leaves mImpl null instead of
            // throwing out of init.
            mImpl = (IX8Updater) ReflectUtils.reflect("com.elnenex.sandbox.update.X8UpdaterImpl").newInstance(context).get();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static synchronized X8Updater getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("X8Updater not initialized");
        }
        return sInstance;
    }

    public static synchronized void init(Context context) {
        if (sInstance != null) {
            throw new RuntimeException("X8Updater already initialized");
        }
        sInstance = new X8Updater(context);
    }

    public void checkUpdate(final Activity activity, final boolean fromUser, final boolean silent) {
        if (mImpl != null) {
            mImpl.checkUpdate(activity, fromUser, silent);
        }
    }
    /**
     * Returns false when no implementation was loaded.
     */
    public boolean isFailed() {
        if (mImpl != null) {
            return mImpl.isFailed();
        }
        return false;
    }
    /**
     * Also returns false when no implementation was loaded.
     */
    public boolean checkUpdate(Activity activity) {
        if (mImpl != null) {
            return mImpl.checkUpdate(activity);
        }
        return false;
    }
}
