/*
 * Process-wide entry point that connects the PiP window manager to its on-screen window. init
 * builds both and registers a state listener on the ball controller. The listener reposts each
 * callback through a Handler, so the PipWindow methods run on the thread that created this
 * singleton. Every public method except getInstance uses objects set in init, so init must be
 * called first.
 */
package com.elnenex.sandbox.pip;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;

public class PipManager {
    private static PipManager instance;
    private PipWindowManager pipService;
    private PipWindow pipWindow;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the singleton,
     * which must have one; all listener work is posted to it.
     */
    private Handler handler = new Handler();

    /**
     * Each callback passes its arguments through unchanged; dismiss changes go to animateIn and
     * dock changes go to animateOut.
     */
    private final PipWindowManager.PipStateListener listener = new PipWindowManager.PipStateListener() {
        @Override
        public void onReady() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pipWindow.setHidden(true);
                }
            });
        }

        @Override
        public void onBoundsChanged(Rect movableBounds, Rect windowBounds, Rect lastBounds, boolean immediate, boolean fadeIn) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pipWindow.updateBounds(movableBounds, windowBounds, lastBounds, immediate, fadeIn);
                }
            });
        }

        @Override
        public void onGone() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pipWindow.restore();
                }
            });
        }

        @Override
        public void onDismissChanged(boolean showDismissBtn, int dismissBtnHeight) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pipWindow.animateIn(showDismissBtn, dismissBtnHeight);
                }
            });
        }
        @Override
        public void onDockChanged(boolean showDockBtn, int dockBtnHeight) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pipWindow.animateOut(showDockBtn, dockBtnHeight);
                }
            });
        }
    };

    private PipManager() {
    }

    public static PipManager getInstance() {
        // Created lazily on the first call, with no locking.
        if (instance == null) instance = new PipManager();
        return instance;
    }

    public void release() {
        pipService.dismissPipWithoutAnimation();
    }

    public void init(Context context) {
        pipService = new PipWindowManager(context);
        pipService.getBallController().setListener(listener);
        pipWindow = new PipWindow(context, pipService);
    }

    public boolean isBallVisible() {
        return pipService.isBallVisible();
    }

    public boolean hasPipWindows() { return pipService.hasPipWindows();}

    /**
     * Refreshes the pinned bounds before tearing down the window.
     */
    public void destroy() {
        pipService.refreshPinnedBounds();
        pipWindow.destroy();
    }

    public void setVisible(boolean visible) {
        pipWindow.setVisible(visible);
    }

    public void setBallMode(boolean mode) {
        pipService.setBallState(mode);
    }

    /**
     * Applies the visibility first, then asks the window manager to show the PiP.
     */
    public void setVisibleAndRefresh(boolean visible) {
        setVisible(visible);
        pipService.showPip();
    }
}
