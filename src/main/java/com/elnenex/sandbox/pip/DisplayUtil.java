/*
 * Keeps a copied screen size and rotation, and wraps the two Display size queries, so callers can
 * compare a saved snapshot with the current screen.
 */
package com.elnenex.sandbox.pip;

import android.graphics.Point;
import android.view.Display;

/**
 * A snapshot of the screen: its real size in pixels and its rotation (a Surface.ROTATION_* value).
 */
public class DisplayUtil {
    public int width;
    public int height;
    public int rotation;

    /**
     * Copies field by field, so a kept snapshot never shares state with the one it was taken from.
     */
    public void set(DisplayUtil other) {
        width = other.width;
        height = other.height;
        rotation = other.rotation;
    }

    /** The whole screen, system bars included. */
    public static void getRealSize(Display display, Point out) {
        display.getRealSize(out);
    }

    /** The part of the screen that apps get. */
    public static void getDisplaySize(Display display, Point out) {
        display.getSize(out);
    }

    @Override
    public String toString() {
        return width + "x" + height + " rotation " + rotation;
    }
}
