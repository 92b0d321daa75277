/*
 * Watches display changes and calls destroy on the PipManager from getInstance whenever the
 * portrait/landscape state differs from the last one seen. register must run first: it fetches and
 * initializes PipManager and subscribes to display events delivered on the main looper, and
 * release undoes both. The remaining methods pass straight through to PipManager.
 */
package com.elnenex.sandbox.pip;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnenex.sandbox.util.MiscHelper;

public class PipOrientationMonitor implements DisplayManager.DisplayListener {
    private Context context;

    private PipManager controller;
    /**
     * Starts as portrait, so a first check that finds landscape already triggers destroy.
     */
    private boolean portrait = true;

    public PipOrientationMonitor(Context context) {
        this.context = context;
    }

    public void release() {
        controller.release();
        ((DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(this);
    }

    public boolean isPipActive() {
        return controller.hasPipWindows();
    }

    public boolean isBallVisible() {
        return controller.isBallVisible();
    }

    public void checkOrientation() {
        // Same comparison as onDisplayChanged, for callers that learn of a configuration change
        // directly. The field is updated before destroy, so a repeated call with the same
        // orientation does nothing.
        boolean portrait = MiscHelper.isPortrait();
        Log.d("PipUI", "[onConfigurationChanged] portrait = " + portrait + ", mPortrait = " + this.portrait);
        if (portrait != this.portrait) {
            this.portrait = portrait;
            controller.destroy();
        }
    }

    public void setBallMode(boolean ballMode) {
        controller.setBallMode(ballMode);
    }

    public void setControlsVisible(boolean visible) {
        controller.setVisible(visible);
    }

    public void register() {
        controller = PipManager.getInstance();
        controller.init(context);

        DisplayManager dm = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
        dm.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onDisplayAdded(int displayId) {
        Log.d("PipUI", "[onDisplayAdded] " + displayId);
    }

    @Override
    public void onDisplayChanged(int displayId) {
        boolean portrait = MiscHelper.isPortrait();
        Log.d("PipUI", "[onDisplayChanged] portrait = " + portrait + ", mPortrait = " + this.portrait);
        if (portrait != this.portrait) {
            this.portrait = portrait;
            controller.destroy();
        }
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        Log.d("PipUI", "[onDisplayRemoved] " + displayId);
    }
}
