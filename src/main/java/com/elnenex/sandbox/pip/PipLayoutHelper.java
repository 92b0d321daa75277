/*
 * Maps the window's bounds onto one number along the edges and back, so a place survives a size
 * change or rotation. getMovementBounds derives the range for the top-left corner, and
 * getSnapFraction and applySnapFraction convert between a corner and its fraction. The snap-target
 * methods chain the two to project a rect onto the nearest edge. dragEnabled is the only mutable
 * state: while it is false, every range collapses to the window's current corner.
 */
package com.elnenex.sandbox.pip;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Size;

import com.elnenex.sandbox.R;

/**
 * Where the floating window may go. Movement bounds hold the places of its top-left corner. A
 * place on the edges is a fraction from 0 to 4: 0–1 the top edge left to right, 1–2 the right edge
 * downwards, 2–3 the bottom edge right to left, 3–4 the left edge upwards; a place off the edges
 * counts as the closest one on them.
 */
public class PipLayoutHelper {
    /**
     * Pixels of a minimised window left on screen, read once from resources.
     */
    private final int minimizedVisibleSize;
    /**
     * While false, getMovementBounds pins the window to its current place; reset turns it back on.
     */
    private boolean dragEnabled = true;

    public PipLayoutHelper(Context context) {
        minimizedVisibleSize = context.getResources().getDimensionPixelSize(R.dimen.pip_minimized_visible_size);
    }

    /**
     * The inset area less the window's size and bottomOffset; insetBounds and outMovementBounds may
     * be one rect. With dragging off, the window stays where it is.
     */
    public void getMovementBounds(Rect stackBounds, Rect insetBounds, Rect outMovementBounds, int bottomOffset) {
        int left = insetBounds.left;
        int top = insetBounds.top;
        // Max keeps the rect from inverting: a window wider than the inset area gets a zero-width
        // range at left, e.g. insets 0..1000 and a width of 1200 give left = right = 0.
        int right = Math.max(left, insetBounds.right - stackBounds.width());
        int bottom = Math.max(top, insetBounds.bottom - stackBounds.height() - bottomOffset);
        outMovementBounds.set(left, top, right, bottom);
        // A range of one point makes every snap land on the window's own corner: all four
        // distances are 0, the top branch wins, and fraction 0 maps back to that corner.
        if (!dragEnabled) {
            outMovementBounds.set(stackBounds.left, stackBounds.top, stackBounds.left, stackBounds.top);
        }
    }

    public float getSnapFraction(Rect stackBounds, Rect movementBounds) {
        // At least 1, so a collapsed range still divides by a non-zero number.
        float width = Math.max(1, movementBounds.width());
        float height = Math.max(1, movementBounds.height());
        int toLeft = stackBounds.left - movementBounds.left;
        int toTop = stackBounds.top - movementBounds.top;
        int toRight = movementBounds.right - stackBounds.left;
        int toBottom = movementBounds.bottom - stackBounds.top;
        // Ties go to the first matching branch, in order top, right, bottom, left; e.g. a corner
        // at the top-left has toTop = toLeft = 0 and gets 0, not 4.
        int closest = Math.min(Math.min(toLeft, toRight), Math.min(toTop, toBottom));
        // E.g. a range 0..800 by 0..1000 with the corner at (200, 10): toTop is 10 and the
        // smallest, so the fraction is 200 / 800 = 0.25.
        if (closest == toTop) {
            return clamp(toLeft / width);
        } else if (closest == toRight) {
            return 1 + clamp(toTop / height);
        } else if (closest == toBottom) {
            // The bottom edge runs right to left, so the distance is taken from the right: a
            // corner at (600, 990) in that range gives 2 + 200 / 800 = 2.25.
            return 2 + clamp(toRight / width);
        }
        return 3 + clamp(toBottom / height);
    }

    public void applySnapFraction(Rect stackBounds, Rect movementBounds, float fraction) {
        // Splits the fraction into an edge (its integer part, wrapped by % 4 so 4.0 lands back on
        // edge 0) and a position along it: 2.25 gives edge 2 and 0.25, so x = right - 200 in an
        // 800 px range.
        float along = fraction - (int) fraction;
        int edge = (int) fraction % 4;
        int x;
        int y;
        switch (edge) {
            case 0:
                x = movementBounds.left + Math.round(along * movementBounds.width());
                y = movementBounds.top;
                break;
            case 1:
                x = movementBounds.right;
                y = movementBounds.top + Math.round(along * movementBounds.height());
                break;
            case 2:
                x = movementBounds.right - Math.round(along * movementBounds.width());
                y = movementBounds.bottom;
                break;
            default:
                x = movementBounds.left;
                y = movementBounds.bottom - Math.round(along * movementBounds.height());
                break;
        }
        // Only the position changes; the rect keeps its size.
        stackBounds.offsetTo(x, y);
    }

    /** The window's place, kept across hiding and rotation: its snap fraction. */
    public float getPositionRatio(Rect bounds, Rect movementBounds) {
        return getSnapFraction(bounds, movementBounds);
    }

    public void applyPositionRatio(Rect bounds, Rect movementBounds, float ratio) {
        applySnapFraction(bounds, movementBounds, ratio);
    }

    /** The window at the closest place on the edges of the movement bounds. */
    public Rect findClosestSnapTarget(Rect movementBounds, Rect stackBounds) {
        // Works on a copy, so stackBounds is left as it is; the round trip through the fraction
        // clamps the corner onto the nearest edge and keeps its coordinate along that edge.
        Rect target = new Rect(stackBounds);
        applySnapFraction(target, movementBounds, getSnapFraction(stackBounds, movementBounds));
        return target;
    }

    /**
     * A fling carries the window velocity * velocityFactor pixels along velDir before it snaps to
     * the closest edge.
     */
    public Rect findSnapTargetForVelocity(Rect movementBounds, Rect stackBounds, float velocity, float velocityFactor,
            Point velDir) {
        Rect target = new Rect(stackBounds);
        // Dividing by the length leaves only velDir's direction, so the window travels velocity *
        // velocityFactor pixels whatever velDir's magnitude: 2000 px/s at 0.1 moves 200 px.
        float length = PointF.length(velDir.x, velDir.y);
        // A zero direction skips the offset and snaps from the current place.
        if (length > 0) {
            float travel = Math.abs(velocity) * velocityFactor / length;
            target.offset(Math.round(velDir.x * travel), Math.round(velDir.y * travel));
        }
        return findClosestSnapTarget(movementBounds, target);
    }

    /** A window on the left or right edge moves out of the screen but for pip_minimized_visible_size. */
    public void applyMinimizedOffset(Rect stackBounds, Rect movementBounds, Point displaySize, Rect insets) {
        // At or past the left edge the window slides left until minimizedVisibleSize pixels remain
        // inside the left inset; e.g. inset 0, visible 40 and width 300 give left = -260. A window
        // between the edges is left where it is.
        if (stackBounds.left <= movementBounds.left) {
            stackBounds.offsetTo(insets.left + minimizedVisibleSize - stackBounds.width(), stackBounds.top);
        } else if (stackBounds.left >= movementBounds.right) {
            // On the right edge the same strip stays visible inside the right inset, measured from
            // the display size passed in.
            stackBounds.offsetTo(displaySize.x - insets.right - minimizedVisibleSize, stackBounds.top);
        }
    }

    /**
     * The default size: the longer edge sizePercent of the display's shorter side, at least
     * minEdgeSize; the other edge from the aspect ratio (width / height).
     */
    public Size getSizeForAspectRatio(float aspectRatio, float minEdgeSize, float sizePercent, int displayWidth,
            int displayHeight) {
        // The shorter display side gives the same size in either orientation: 1080x1920 at 0.5
        // gives 540, raised to minEdgeSize if that is larger; the cast truncates.
        int longer = (int) Math.max(minEdgeSize, Math.min(displayWidth, displayHeight) * sizePercent);
        // Width takes the longer edge when the ratio is 1 or more: 16/9 gives 540 x 304, while
        // 9/16 gives 304 x 540.
        if (aspectRatio >= 1) {
            return new Size(longer, Math.round(longer / aspectRatio));
        }
        return new Size(Math.round(longer * aspectRatio), longer);
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public void reset() {
        dragEnabled = true;
    }

    /**
     * Keeps a position along an edge within 0..1, so a corner outside the range maps to the nearer
     * end of its edge.
     */
    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
