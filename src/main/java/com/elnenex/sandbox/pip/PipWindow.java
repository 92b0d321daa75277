/*
 * Decides when the dismiss target may show and drives PipDismissOverlay to match. hidden and
 * visible are gates that animateIn checks, while shown records whether the overlay was faded in,
 * so animateOut hides it once. setHidden, setVisible, updateBounds and destroy all end up in
 * animateOut.
 */
package com.elnenex.sandbox.pip;

import android.content.Context;
import android.graphics.Rect;

/**
 * The dismiss target under the floating window (PipDismissOverlay): animateIn shows it above the
 * bottom inset while the window may be dropped on it; animateOut, new bounds, the hidden state
 * (while the ball is ready) and the invisible state take it away.
 */
public class PipWindow {
    private final PipDismissOverlay overlay;
    private boolean hidden;
    private boolean visible = true;
    /**
     * True between an animateIn that got past its gates and the next animateOut, so the overlay is
     * never asked to hide when it isn't showing.
     */
    private boolean shown;

    public PipWindow(Context context, PipWindowManager manager) {
        overlay = new PipDismissOverlay(context);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        // Hiding takes the target away at once; unhiding shows nothing until the next animateIn.
        if (hidden) {
            animateOut(false, 0);
        }
    }

    public void restore() {
        setHidden(false);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            animateOut(false, 0);
        }
    }

    public void updateBounds(Rect movableBounds, Rect windowBounds, Rect lastBounds, boolean immediate, boolean fadeIn) {
        // New bounds fade the target in again only when it is already shown; any other case hides
        // it.
        if (fadeIn && shown) {
            overlay.fadeInDismissView();
        } else {
            animateOut(false, 0);
        }
    }

    public void animateIn(boolean showDismissBtn, int dismissBtnHeight) {
        // With any gate closed, a show request becomes a hide.
        if (!showDismissBtn || hidden || !visible) {
            animateOut(false, 0);
            return;
        }
        // The rect carries only a height: the dismissBtnHeight the caller passes, which is the
        // bottom inset.
        overlay.showDismissView(new Rect(0, 0, 0, dismissBtnHeight));
        overlay.fadeInDismissView();
        shown = true;
    }

    public void animateOut(boolean showDockBtn, int dockBtnHeight) {
        if (shown) {
            overlay.hideDismissView();
            shown = false;
        }
    }

    public void destroy() {
        animateOut(false, 0);
    }
}
