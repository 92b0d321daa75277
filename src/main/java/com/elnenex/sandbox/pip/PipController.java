package com.elnenex.sandbox.pip;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Size;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;

import com.lzf.easyfloat.utils.DisplayUtils;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.user.PretiumManager;
import com.elnenex.sandbox.vm.VMEngine;

/**
 * Sizes and places the floating window from the cached screen state, the saved content size and
 * the aspect ratio, then reports results to the listener. The shared scratch rects make these
 * calls non-reentrant.
 */
public class PipController {
    private final Context context;
    private final SharedPreferences prefs;
    private int pipWidth;
    private int pipHeight;
    private final Rect backgroundPadding = new Rect();
    private PipWindowManager.PipStateListener listener;
    private float aspectRatio = -1;
    private final DisplayUtil screenInfo = new DisplayUtil();
    /**
     * -1 means no saved position. computeWindowBounds then uses the default right-side, vertically
     * centred spot.
     */
    private float savedRatio = -1f;
    private boolean ballMode;
    private final PipLayoutHelper layoutHelper;
    private boolean hasBottomInset;
    private boolean hasTopInset;
    private int bottomInset;
    private int titleBarHeight;
    private int topInset;

    /**
     * Creates a new pip controller for the given context.
     */
    PipController(Context context) {
        this.context = context;
        layoutHelper = new PipLayoutHelper(context);
        // Snapshot of the screen used for every later size limit. onDisplayChanged compares a fresh
        // reading against it to detect rotation or resize.
        screenInfo.set(getScreenInfo());
        // The cast requires this drawable to be a nine-patch. Its padding is the chrome added
        // around the content on every side.
        NinePatchDrawable dr = (NinePatchDrawable) context.getDrawable(R.drawable.window_vm_view_bg);
        dr.getPadding(backgroundPadding);
        titleBarHeight = context.getResources().getDimensionPixelSize(R.dimen.pip_title_bar_height);
        VMEngine.DisplaySize wh = VMEngine.getInstance().getDisplaySize(true);
        // The ratio is width / height, e.g. 1280x720 gives about 1.78. A zero height yields
        // Infinity or NaN, not an exception, because this is float division.
        aspectRatio = wh.width * 1.0f / wh.height;
        prefs = context.getSharedPreferences("pip", 0);

    }

    /**
     * Computes the expanded window size and stores it in {@code output}.
     *
     * The expanded size is based on the collapsed size (content area only,
     * excluding chrome) with an enlargement factor; it is clamped to the max
     * available space, then raised to at least pip_expanded_min_width x
     * pip_expanded_min_height, and chrome is added back.
     */
    private void computeExpandedSize(Rect windowBounds, Rect output) {
        float currentAspectRatio = getAspectRatio();
        DisplayUtil screenInfo = getScreen();

        // This is the shared scratch rect, also used by getPipSize. It is overwritten on each
        // call.
        Rect pad = paddingScratch;
        copyPadding(pad);
        int chromeH = getTitleBarHeight();

        // windowBounds may be the same object as output. It is read completely here, before output
        // is written.
        int collapsedContentWidth = windowBounds.width() - pad.left - pad.right;
        int collapsedContentHeight = windowBounds.height() - pad.top - pad.bottom;

        // Example: 400x225 content becomes 480x270.
        final float LARGE_FACTOR = 1.2f;
        int largeCW = (int) (collapsedContentWidth * LARGE_FACTOR);
        int largeCH = (int) (collapsedContentHeight * LARGE_FACTOR);

        int minExpandedWidth = context.getResources().getDimensionPixelSize(R.dimen.pip_expanded_min_width);
        int minExpandedHeight = context.getResources().getDimensionPixelSize(R.dimen.pip_expanded_min_height);

        int maxContentWidth, maxContentHeight;
        // In the 90/270 rotations the navigation bar height is taken off the width. Otherwise it
        // is taken off the height, together with the status bar.
        switch (screenInfo.rotation) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                maxContentWidth = screenInfo.width - pad.left - pad.right - getNavigationBarHeight();
                maxContentHeight = screenInfo.height - pad.top - pad.bottom - chromeH - getStatusBarHeight();
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
            default:
                maxContentWidth = screenInfo.width - pad.left - pad.right;
                maxContentHeight = screenInfo.height - pad.top - pad.bottom - chromeH - getNavigationBarHeight() - getStatusBarHeight();
                break;
        }

        // The max clamp runs before the min raise, so the minimum wins when the two conflict and
        // the result can exceed the screen. Each step recomputes the other side from the ratio,
        // which can push it back out of range.
        if (largeCW > maxContentWidth) {
            largeCW = maxContentWidth;
            largeCH = (int) (largeCW / currentAspectRatio);
        }
        if (largeCH > maxContentHeight) {
            largeCH = maxContentHeight;
            largeCW = (int) (largeCH * currentAspectRatio);
        }

        if (largeCW < minExpandedWidth) {
            largeCW = minExpandedWidth;
            largeCH = (int) (largeCW / currentAspectRatio);
        }
        if (largeCH < minExpandedHeight) {
            largeCH = minExpandedHeight;
            largeCW = (int) (largeCH * currentAspectRatio);
        }

        // Only the size is meaningful; the origin is always 0,0. Padding and the title bar height
        // are added back around the content.
        output.set(0, 0,
                largeCW + pad.left + pad.right,
                largeCH + pad.top + pad.bottom + chromeH);
    }

    /**
     * Computes the screen area left after the system bar insets and writes the result to
     * {@code out}.
     */
    private void computeMovableBounds(Rect out) {
        getSystemBarInsets(insetRect);
        out.set(
                insetRect.left,
                insetRect.top,
                screenInfo.width - insetRect.right,
                screenInfo.height - insetRect.bottom);
    }

    /**
     * Returns the movement bounds for the given window bounds, taking both insets into account.
     */
    private Rect getMovementBounds(Rect bounds) {
        return getMovementBounds(bounds, true, true);
    }

    /**
     * The flags choose which active insets count. The larger one is passed as padding, and movable
     * serves as both the area and the result.
     */
    private Rect getMovementBounds(Rect bounds, boolean topInset, boolean bottomInset) {
        Rect movable = new Rect();
        computeMovableBounds(movable);
        int maxMinPadding = Math.max(
                topInset && hasTopInset ? this.topInset : 0,
                bottomInset && hasBottomInset ? this.bottomInset : 0);
        layoutHelper.getMovementBounds(bounds, movable, movable, maxMinPadding);
        return movable;
    }

    /**
     * Any failure from the library becomes 0, so no space is reserved for that bar.
     */
    private int getNavigationBarHeight() {
        try {
            return DisplayUtils.INSTANCE.getNavigationBarHeight(context);
        } catch (Throwable e) {
            return 0;
        }
    }

    private int getNavigationBarCurrentHeight() {
        try {
            return DisplayUtils.INSTANCE.getNavigationBarCurrentHeight(context);
        } catch (Throwable e) {
            return 0;
        }
    }

    private int getStatusBarHeight() {
        try {
            return DisplayUtils.INSTANCE.getStatusBarHeight(context);
        } catch (Throwable e) {
            return 0;
        }
    }

    private float computeRatio(Rect bounds) {
        return layoutHelper.getPositionRatio(
                bounds, getMovementBounds(bounds));
    }

    /**
     * Returns the content size without padding. The lookup order is the in-memory size, then
     * preferences, then a default for the aspect ratio. Values <= 0 count as unset, and the
     * default is cached but never persisted.
     */
    private Size getPipSize() {
        if (pipWidth <= 0 || pipHeight <= 0) {
            pipWidth = prefs.getInt("pip_width", 0);
            pipHeight = prefs.getInt("pip_height", 0);
        }
        if (pipWidth <= 0 || pipHeight <= 0) {
            Size pipSize = layoutHelper.getSizeForAspectRatio(aspectRatio, 0, 0.5f, screenInfo.width, screenInfo.height);
            pipWidth = pipSize.getWidth();
            pipHeight = pipSize.getHeight();
        } else {
            float currentAspectRatio = getAspectRatio();
            DisplayUtil screenInfo = getScreen();
            Rect pad = paddingScratch;
            copyPadding(pad);
            int chromeH = getTitleBarHeight();

            // A saved size keeps its two numbers but swaps them to match the ratio's orientation.
            // Example: saved 300x500 with ratio 1.5 gives 500x300.
            int contentW = currentAspectRatio < 1 ? Math.min(pipWidth, pipHeight) : Math.max(pipWidth, pipHeight);
            int contentH = currentAspectRatio < 1 ? Math.max(pipWidth, pipHeight) : Math.min(pipWidth, pipHeight);

            int maxContentWidth, maxContentHeight;
            switch (screenInfo.rotation) {
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    maxContentWidth = screenInfo.width - pad.left - pad.right - getNavigationBarHeight();
                    maxContentHeight = screenInfo.height - pad.top - pad.bottom - chromeH - getStatusBarHeight();
                    break;
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                default:
                    maxContentWidth = screenInfo.width - pad.left - pad.right;
                    maxContentHeight = screenInfo.height - pad.top - pad.bottom - chromeH - getNavigationBarHeight() - getStatusBarHeight();
                    break;
            }

            // Only clamped down to the screen, never raised to a minimum. The clamped size is
            // returned but not stored back.
            if (contentW > maxContentWidth) {
                contentW = maxContentWidth;
                contentH = (int) (contentW / currentAspectRatio);
            }
            if (contentH > maxContentHeight) {
                contentH = maxContentHeight;
                contentW = (int) (contentH * currentAspectRatio);
            }
            return new Size(contentW, contentH);
        }
        return new Size(pipWidth, pipHeight);
    }

    /**
     * Returns whether the two given display states represent the same screen (same rotation and
     * dimensions).
     */
    private boolean isSameScreen(DisplayUtil a, DisplayUtil b) {
        return a.rotation == b.rotation && a.width == b.width && a.height == b.height;
    }

    private void notifyDockChanged(boolean visible, int bottomDraggable) {
        if (listener != null) {
            listener.onDockChanged(visible, bottomDraggable);
        }
    }

    /**
     * The reported bounds always use the default position and the full window size, even in ball
     * mode. fromBounds is the reused lastBounds field holding the same values, and the next
     * notification overwrites it.
     */
    private void notifyBoundsChanged(boolean animate, boolean fadeIn) {
        if (listener != null) {
            Rect movableBounds = new Rect();
            computeMovableBounds(movableBounds);
            Rect bounds = computeWindowBounds(-1f, true);
            Rect fromBounds = lastBounds;
            fromBounds.set(bounds);
            listener.onBoundsChanged(
                    movableBounds,
                    bounds,
                    fromBounds,
                    animate,
                    fadeIn);
        }
    }

    private void notifyDismissChanged(boolean visible, int bottomDraggable) {
        if (listener != null) {
            listener.onDismissChanged(visible, bottomDraggable);
        }
    }

    void setListener(PipWindowManager.PipStateListener listener) {
        this.listener = listener;
    }

    void refreshState() {
        notifyDockChanged(hasTopInset, topInset);
        notifyDismissChanged(hasBottomInset, bottomInset);
        notifyBoundsChanged(false, false);
    }

    /**
     * Resets the saved ratio so that the default position is used.
     */
    void resetSavedRatio() {
        savedRatio = -1f;
    }

    /**
     * Saves the current ratio of the given bounds.
     *
     * <p>Issuing this request will recompute the current ratio and store the result internally.
     * {@link #getSavedBounds()} uses the saved ratio.
     */
    void saveRatio(Rect fromBounds) {
        savedRatio = computeRatio(fromBounds);
    }

    /**
     * Sets a custom aspect ratio for which to show the pinned window in.
     *
     * @param aspectRatio the aspect ratio of the pinned window represented by (width / height)
     */
    void setAspectRatio(float aspectRatio) {
        // Float.compare makes NaN equal to NaN, so repeating a value does nothing. A real change
        // clears the saved size, so the default for the new ratio is used.
        if (Float.compare(this.aspectRatio, aspectRatio) != 0) {
            savePipSize(0,0);
            this.aspectRatio = aspectRatio;
            notifyBoundsChanged(false, false);
        }
    }

    /**
     * Returns the current aspect ratio of the PiP window.
     */
    float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Creates and returns a new DisplayUtil based on the current state.
     */
    public DisplayUtil getScreenInfo() {
        // Returns a new instance on every call. Only getScreen returns the shared one.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        Point p = new Point();
        DisplayUtil.getRealSize(d, p);

        DisplayUtil info = new DisplayUtil();
        info.width = p.x;
        info.height = p.y;
        info.rotation = d.getRotation();
        return info;
    }

    /**
     * Returns the current screen info.
     */
    public DisplayUtil getScreen() {
        // Returns the live instance, not a copy. onDisplayChanged mutates it.
        return screenInfo;
    }

    public void copyPadding(Rect rect) {
        rect.set(backgroundPadding);
    }

    /**
     * Computes and returns the bounds for the pinned window.
     *
     * @param ratio        saved position ratio, or -1 for the default position
     * @param ignoreButton {@code true} to use the full window size even in ball mode
     */
    Rect computeWindowBounds(float ratio, boolean ignoreButton) {
        Rect screenBounds = new Rect();
        computeMovableBounds(screenBounds);

        Rect workingBounds = new Rect();
        Size windowSize;
        // Ball mode uses a square of pip_ball_size with no padding.
        if ((!ignoreButton) && ballMode) {
            int ballSize = context.getResources().getDimensionPixelSize(R.dimen.pip_ball_size);
            windowSize = new Size(ballSize, ballSize);
        } else {
            Size pipSize = getPipSize();
            windowSize = new Size(
                    pipSize.getWidth() + backgroundPadding.left + backgroundPadding.right,
                    pipSize.getHeight() + backgroundPadding.top + backgroundPadding.bottom);
        }
        // Exact comparison against -1, the value resetSavedRatio stores.
        if (ratio == -1) {
            // -1 indicates to use default and fit to the right side
            int bottomPadding = Math.max(
                    hasTopInset ? topInset : 0,
                    hasBottomInset ? bottomInset : 0);
            Gravity.apply(
                    Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                    windowSize.getWidth(),
                    windowSize.getHeight(),
                    screenBounds,
                    0,
                    bottomPadding,
                    workingBounds);
        } else {
            // Placed at the origin first so that only its size shapes the movement bounds. The
            // helper then positions it by the ratio.
            workingBounds.set(0, 0, windowSize.getWidth(), windowSize.getHeight());
            Rect movementBounds = getMovementBounds(workingBounds);
            layoutHelper.applyPositionRatio(
                    workingBounds,
                    movementBounds,
                    ratio);
        }

        return workingBounds;
    }

    /**
     * Returns the bounds to place the pinned window on screen at the saved ratio.
     */
    Rect getSavedBounds() {
        return computeWindowBounds(savedRatio, false);
    }

    float getSavedRatio() {
        return savedRatio;
    }

    /**
     * ROTATION_90 puts the status bar on the left and the navigation bar on the right.
     * ROTATION_270 mirrors this, and the other rotations use top and bottom.
     */
    public void getSystemBarInsets(Rect out) {
        switch (screenInfo.rotation) {
            case Surface.ROTATION_90:
                out.set(getStatusBarHeight(), 0, getNavigationBarCurrentHeight(), 0);
                break;
            case Surface.ROTATION_270:
                out.set(getNavigationBarCurrentHeight(), 0, getStatusBarHeight(), 0);
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
            default:
                out.set(0, getStatusBarHeight(), 0, getNavigationBarCurrentHeight());
                break;
        }
    }



    /**
     * Shared scratch rects reused across calls. Callers must not keep references to them.
     */
    private final Rect scratchRect = new Rect();
    private final Rect insetRect = new Rect();
    private final Rect paddingScratch = new Rect();
    private final Rect lastBounds = new Rect();


    /**
     * Handles any necessary updates to the PiP window when the display state changed.
     *
     * @return {@code true} if the screen size or rotation changed and the new bounds were written
     * to {@code out}
     */
    boolean onDisplayChanged(Rect windowBounds, boolean expand, Rect out) {
        DisplayUtil newDisplayInfo = getScreenInfo();
        boolean fromRotation = !isSameScreen(screenInfo, newDisplayInfo);
        if (!fromRotation) {
            out.setEmpty();
            return false;
        }

        // An empty rect is replaced by the saved bounds, which mutates the caller's rect.
        if (windowBounds.isEmpty()) {
            windowBounds.set(getSavedBounds());
        }
        Rect oldBounds = new Rect(windowBounds);
        // The ratio must be computed before screenInfo changes. computeMovableBounds reads
        // screenInfo, so updating it first would measure the old window against the new screen.
        float ratio = computeRatio(oldBounds);
        screenInfo.set(newDisplayInfo);

        Rect newBounds = new Rect(computeWindowBounds(-1f, false));
        if (expand) {
            computeExpandedSize(newBounds, newBounds);
        }
        // Clamped without inset padding, unlike the movement bounds used for computeRatio.
        Rect movableBounds = getMovementBounds(newBounds, false, false);
        Rect newWindowBounds = newBounds;
        layoutHelper.applyPositionRatio(
                newWindowBounds,
                movableBounds,
                ratio);

        // One edge is nudged per rotation, and only once. Example: offset 40, ROTATION_0, top 10
        // becomes top 50.
        final int edgeOffset = VMEngine.getInstance().getEdgeInset();
        switch (newDisplayInfo.rotation) {
            case Surface.ROTATION_90:
                if (newWindowBounds.left < edgeOffset) {
                    newWindowBounds.offset(edgeOffset, 0);
                }
                break;
            case Surface.ROTATION_270:
                if (newWindowBounds.right > newDisplayInfo.width - edgeOffset) {
                    newWindowBounds.offset(-edgeOffset, 0);
                }
                break;
            case Surface.ROTATION_0:
                if (newWindowBounds.top < edgeOffset) {
                    newWindowBounds.offset(0, edgeOffset);
                }
                break;
            case Surface.ROTATION_180:
                if (newWindowBounds.bottom > newDisplayInfo.height - edgeOffset) {
                    newWindowBounds.offset(0, -edgeOffset);
                }
                break;
        }


        // The listener receives default-position bounds; the snapped result goes only to out.
        notifyBoundsChanged(false, false);

        out.set(newWindowBounds);
        return true;
    }



    /**
     * Resizes the pinned window to the new aspect ratio, keeping its relative position.
     */
    void resizeTo(Rect fromBounds, float newAspectRatio,
                         boolean expand, Rect newBounds) {
        if (fromBounds.isEmpty()) {
            // Use the saved bounds
            fromBounds.set(getSavedBounds());
        }

        // Calculate the ratio of the fromBounds, this will preserve the offset from edge of movable
        // area to the pinned window.
        Rect movableBounds = new Rect(fromBounds);
        // The ratio is taken before the aspect ratio changes, so the relative position carries
        // over.
        float ratio = computeRatio(movableBounds);
        // Unlike setAspectRatio, this does not check for equality and does not clear the saved
        // size.
        aspectRatio = newAspectRatio;
        Rect windowBounds = new Rect(computeWindowBounds(-1f, false));
        Rect toBounds = windowBounds;
        if (expand) {
            computeExpandedSize(toBounds, toBounds);
        }

        movableBounds = getMovementBounds(toBounds, false, false);
        layoutHelper.applyPositionRatio(
                toBounds,
                movableBounds,
                ratio);
        notifyBoundsChanged(false, false);
        newBounds.set(toBounds);
    }

    public boolean isDefaultBall() {
        // The stored preference is ignored unless PretiumManager reports it is available.
        if (!PretiumManager.getInstance().isAvailable()) {
            return false;
        }
        return prefs.getBoolean("pip_def_ball", false);
    }

    public void setDefaultBall(boolean b) {
        prefs.edit().putBoolean("pip_def_ball", b).commit();
    }

    public void setBallMode(boolean ballMode) {
        this.ballMode = ballMode;
    }

    public int getTitleBarHeight() {
        return titleBarHeight;
    }

    public void setDragEnabled(boolean dragEnabled) {
        layoutHelper.setDragEnabled(dragEnabled);
    }

    void notifyReady() {
        if (listener != null) {
            listener.onReady();
        }
    }

    void notifyGone() {
        if (listener != null) {
            listener.onGone();
        }
    }

    /**
     * Zero for both values means no saved size, as getPipSize treats <= 0 as unset. commit writes
     * synchronously on the calling thread.
     */
    void savePipSize(int width, int height) {
        pipWidth = width;
        pipHeight = height;
        prefs.edit().putInt("pip_width", pipWidth).putInt("pip_height", pipHeight).commit();
    }
}
