/*
 * Turns touches and menu requests on the floating window into calls on PipMotionController, with
 * PipLayoutHelper for ranges. The menu helper is built with this view as its callback, so menu
 * requests come back through handleMessage. Touches are tracked in raw screen coordinates: past
 * the touch slop a gesture becomes a drag, children get a cancel, and the bounds follow the finger
 * from where they stood at down. A release ends in one of three ways: a fling off the screen, a
 * fling to an edge, or a snap. An up that no child handled counts as a tap.
 */
package com.elnenex.sandbox.pip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.vm.VMEngine;

/**
 * The floating window's content: the VM's screen with the menu over it (mode 2), or the ball (mode
 * 1). A drag moves the window and shows the dismiss strip; a release snaps it to the closest edge,
 * or, over the strip, flings it off the screen and closes it. A tap shows or hides the menu, or
 * opens the window from the ball.
 */
public class PipWindowView extends FrameLayout implements Handler.Callback {
    /** How far a fling carries the window: the release speed for this many seconds. */
    private static final float FLING_TRAVEL = 0.1f;
    private final PipWindowManager manager;
    private final SurfaceView display;
    private final PipMenuView menuView;
    private final ImageView ballView;
    private final PipMenuHelper menuHelper;
    private final PipLayoutHelper layoutHelper;
    private final PipFlingHelper flingHelper;
    private final PipMotionController motion;
    private final PipWindow dismissTarget;
    private final int touchSlop;
    private final int dismissHeight;
    /**
     * Raw finger position and window bounds at ACTION_DOWN, the fixed origin of every move in the
     * gesture.
     */
    private final PointF downPoint = new PointF();
    private final Rect downBounds = new Rect();
    /**
     * Scratch rect, refilled with the system bar insets before each use.
     */
    private final Rect insets = new Rect();
    /**
     * Obtained on the first event of a gesture and recycled at its end.
     */
    private VelocityTracker velocityTracker;
    /**
     * True from the first move beyond the slop until up or cancel; isInteracting reports it.
     */
    private boolean dragging;
    private int viewMode = 2;

    public PipWindowView(Context context, PipWindowManager manager) {
        super(context);
        this.manager = manager;
        display = new SurfaceView(context);
        addView(display);
        menuView = new PipMenuView(context, manager);
        addView(menuView);
        ballView = new ImageView(context);
        ballView.setImageResource(R.mipmap.ic_pip_to_win);
        // Children stack in add order, so the menu draws over the VM surface and the ball over
        // both.
        addView(ballView);
        layoutHelper = new PipLayoutHelper(context);
        flingHelper = new PipFlingHelper(context);
        // Codes other than 100 and 105 reach handleMessage below through this callback.
        menuHelper = new PipMenuHelper(this);
        motion = new PipMotionController(context, manager, menuHelper, layoutHelper, flingHelper);
        dismissTarget = new PipWindow(context, manager);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dismissHeight = getResources().getDimensionPixelSize(R.dimen.pip_dismiss_gradient_height);
        // Hands the helper's Messenger to the menu; until the menu replies with 105, show and hide
        // requests are dropped.
        handleIntent(new Intent().putExtra("messenger", menuHelper.messenger));
        // Sets the children's visibility for mode 2, which the field's initial value alone doesn't
        // do.
        setViewMode(2);
    }

    /** 1: the ball; 2: the window. */
    public void setViewMode(int mode) {
        viewMode = mode;
        boolean ball = isBallMode();
        display.setVisibility(ball ? View.GONE : View.VISIBLE);
        menuView.setVisibility(ball ? View.GONE : View.VISIBLE);
        ballView.setVisibility(ball ? View.VISIBLE : View.GONE);
        // Resource 0 removes the background.
        setBackgroundResource(ball ? 0 : R.drawable.window_vm_view_bg);
        // Only the ball clears padding; mode 2 leaves it as it is.
        if (ball) {
            setPadding(0, 0, 0, 0);
        }
    }

    public boolean isBallMode() {
        return viewMode == 1;
    }

    /** The VM's frames come in the orientation's size and are scaled into the window. */
    public void setLandscape(boolean landscape) {
        VMEngine.DisplaySize size = VMEngine.getInstance().getDisplaySize(landscape);
        // setFixedSize decouples the surface's buffer size from the view's layout size.
        display.getHolder().setFixedSize(size.width, size.height);
    }

    /** After the window was placed: the motion starts from its bounds and the current insets. */
    public void refreshView() {
        motion.resetBounds();
        motion.syncBoundsFromStack();
    }

    public boolean isInteracting() {
        return dragging;
    }

    public void handleIntent(Intent intent) {
        menuView.setIntent(intent);
    }

    public void pause() {
        menuHelper.hideMenu();
    }

    /** The menu's requests: expand to the VM's screen, minimise (to the ball when chosen), rotate. */
    @Override
    public boolean handleMessage(Message msg) {
        // A copy, so the calls below never write into the rect that motion returns.
        Rect bounds = new Rect(motion.getBounds());
        switch (msg.what) {
            case 101:
                motion.settle();
                return true;
            case 102:
                // With the ball on, the window becomes a square of pip_ball_size; the last
                // argument is the range for the old size.
                if (manager.isBallVisible()) {
                    int size = getResources().getDimensionPixelSize(R.dimen.pip_ball_size);
                    Rect ball = new Rect(0, 0, size, size);
                    motion.commitBounds(ball, movementBounds(ball), movementBounds(bounds));
                } else {
                    Rect movement = movementBounds(bounds);
                    motion.adjustBounds(bounds, -1, movement, movement, true, false);
                }
                return true;
            case 104:
                manager.toggleOrientation();
                return true;
            default:
                // Returning false through PipMenuHelper lets the main-looper Handler run its own
                // handleMessage for unknown codes.
                return false;
        }
    }

    /** Where the top-left corner of a window of these bounds may go on the inset screen. */
    private Rect movementBounds(Rect bounds) {
        PipController controller = manager.getBallController();
        controller.getSystemBarInsets(insets);
        DisplayUtil screen = controller.getScreen();
        // Starts from the screen less its bars, e.g. a 1080x1920 screen with 80 px bars at top and
        // bottom and a 400x300 window ends as 0..680 by 80..1540.
        Rect movement = new Rect(insets.left, insets.top, screen.width - insets.right, screen.height - insets.bottom);
        // Passing movement as both inset and output works because getMovementBounds reads all four
        // inset edges before it writes.
        layoutHelper.getMovementBounds(bounds, movement, movement, 0);
        return movement;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches outside the window skip drag tracking and go straight to the menu.
        if (ev.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
            return menuView.dispatchTouchEvent(ev);
        }
        // The window moves under the finger, so the screen's coordinates are tracked.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // A copy, so the event the children receive keeps its view-relative coordinates.
        MotionEvent onScreen = MotionEvent.obtain(ev);
        onScreen.setLocation(ev.getRawX(), ev.getRawY());
        velocityTracker.addMovement(onScreen);
        onScreen.recycle();
        // Taken before the switch, so the up that ends a drag is still swallowed below after
        // dragging was reset.
        boolean wasDragging = dragging;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downPoint.set(ev.getRawX(), ev.getRawY());
                // Syncs before taking downBounds, so the drag starts from the bounds the motion
                // holds after the sync.
                motion.syncBoundsFromStack();
                downBounds.set(motion.getBounds());
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downPoint.x;
                float dy = ev.getRawY() - downPoint.y;
                // A drag starts once total travel exceeds the slop: with a 24 px slop, a move of
                // (15, 20) is 25 px and starts one.
                if (!dragging && PointF.length(dx, dy) > touchSlop) {
                    dragging = true;
                    // A cancel stops a child that saw the down from treating the later up as a
                    // click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    menuHelper.hideMenu();
                    manager.getBallController().getSystemBarInsets(insets);
                    // The dismiss strip is as tall as the current bottom inset.
                    dismissTarget.animateIn(true, insets.bottom);
                }
                if (dragging) {
                    Rect bounds = new Rect(downBounds);
                    // Offsets from downBounds by the total travel, not the last step, so rounding
                    // errors don't add up.
                    bounds.offset(Math.round(dx), Math.round(dy));
                    motion.setBoundsImmediately(bounds);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // release still reads the tracker, so it runs before the recycle below.
                    release(ev);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Every event of a drag, including the up that ends it, is kept from the children.
        if (wasDragging || dragging) {
            return true;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // A tap is an up that no child handled; returning true for every event keeps the rest of
        // the gesture coming to this view.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !handled) {
            onTap();
        }
        return true;
    }

    private void release(MotionEvent ev) {
        // 1000 gives pixels per second, the unit of getMinFlingVelocity.
        velocityTracker.computeCurrentVelocity(1000);
        float vx = velocityTracker.getXVelocity();
        float vy = velocityTracker.getYVelocity();
        dismissTarget.animateOut(false, 0);
        Rect bounds = motion.getBounds();
        // Dismisses when the finger lifts within dismissHeight of the screen's bottom, e.g. at y
        // 1850 on a 1920 px screen with a 100 px strip, or when the window is already mostly below
        // the screen.
        if (ev.getRawY() >= manager.getBallController().getScreen().height - dismissHeight || motion.isMostlyHiddenBelow()) {
            motion.flingBounds(new Rect(bounds), vx, vy, null);
        } else if (PointF.length(vx, vy) > flingHelper.getMinFlingVelocity()) {
            float speed = PointF.length(vx, vy);
            motion.animateFling(speed, speed, FLING_TRAVEL, movementBounds(bounds), null, null,
                    new Point(Math.round(vx), Math.round(vy)));
        } else {
            // A slow release snaps within the range for the window's current size.
            motion.snapToBounds(movementBounds(bounds), null, null);
        }
    }

    private void onTap() {
        if (isBallMode()) {
            // Leaving the ball: the window's bounds come from the controller, and both ranges go
            // along, the new size's and the ball's.
            Rect window = new Rect(manager.getBallController().computeWindowBounds(-1f, true));
            motion.applyBoundsAndShowMenu(window, movementBounds(window), movementBounds(motion.getBounds()));
        } else if (menuHelper.menuState == 0) {
            menuHelper.showMenu(1, motion.getBounds(), null, !manager.isStackVisible(), false);
        } else {
            menuHelper.hideMenu();
        }
    }
}
