/*
 * Moves the pinned window: computes target rects for flings, snaps, resizes and ball/window
 * switches, and applies them to the controller. Bounds changes travel through a main-looper
 * Handler as BoundsMessage payloads, with code 1 for set, 2 for animated resize and 3 for vertical
 * offset. handleMessage applies each one to the controller before updating currentBounds.
 * Animations run a ValueAnimator over copied rects and send a set message per frame, and every new
 * motion first cancels the running animator. Snap targets and fractions come from PipLayoutHelper,
 * and fling timing from PipFlingHelper.
 */
package com.elnenex.sandbox.pip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.RectEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.Interpolator;

public class PipMotionController implements Handler.Callback {
    /**
     * One evaluator reuses a single Rect for every frame of every animator, which is why the
     * update listener copies the value before sending it.
     */
    private static final RectEvaluator RECT_EVALUATOR = new RectEvaluator(new Rect());
    /**
     * Last bounds applied on the main thread. sendSetBounds and sendAnimateBounds skip rects equal
     * to it.
     */
    private final Rect currentBounds = new Rect();
    /**
     * System bar insets filled by resetBounds. The bottom inset raises the display bottom used in
     * isMostlyHiddenBelow and is passed to applyMinimizedOffset.
     */
    private final Rect tempInsets = new Rect();
    private ValueAnimator boundsAnimator = null;
    private PipWindowManager controller;
    private Context context;
    private Handler mainHandler;
    private PipLayoutHelper snapAlgorithm;
    private PipFlingHelper flingHelper;
    private PipMenuHelper menuHelper;

    public PipMotionController(Context context, PipWindowManager controller, PipMenuHelper menuHelper, PipLayoutHelper snapAlgorithm, PipFlingHelper flingHelper) {
        this.context = context;
        // Main-looper Handler with this as callback, so handleMessage runs controller calls and
        // currentBounds updates on the main thread whichever thread sends.
        this.mainHandler = new Handler(Looper.getMainLooper(), this);
        this.controller = controller;
        this.menuHelper = menuHelper;
        this.snapAlgorithm = snapAlgorithm;
        this.flingHelper = flingHelper;
        // resetBounds uses controller and snapAlgorithm, so it runs after both are assigned.
        this.resetBounds();
    }

    private void sendSetBounds(Rect bounds) {
        // Equal rects are skipped, so animator frames that do not move send nothing.
        if (!bounds.equals(this.currentBounds)) {
            BoundsMessage message = BoundsMessage.obtain();
            message.obj = bounds;
            this.mainHandler.sendMessage(this.mainHandler.obtainMessage(1, message));
        }
    }

    private void sendOffsetBounds(Rect bounds, int yOffset, int duration) {
        // A zero offset sends nothing.
        if (yOffset != 0) {
            BoundsMessage message = BoundsMessage.obtain();
            message.obj = bounds;
            message.arg1 = yOffset;
            message.arg2 = duration;
            this.mainHandler.sendMessage(this.mainHandler.obtainMessage(3, message));
        }
    }

    private ValueAnimator createBoundsAnimator(Rect startBounds, Rect endBounds, int duration, Interpolator interpolator) {
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(startBounds, endBounds);
        animator.setEvaluator(RECT_EVALUATOR);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Copies the evaluator's shared rect so each queued message keeps its own frame.
                Rect bounds = new Rect((Rect)animation.getAnimatedValue());
                sendSetBounds(bounds);
            }
        });
        return animator;
    }

    private float distanceBetween(Rect r1, Rect r2) {
        // Distance between top-left corners only, e.g. (0,0) to (30,40) gives 50.
        return PointF.length(((float)r1.left - (float)r2.left), ((float)r1.top - (float)r2.top));
    }

    private Point computeFlingTarget(Rect currentBounds, float velocityX, float velocityY, boolean userVelocity) {
        final Point displaySize = new Point();
        DisplayUtil.getDisplaySize(getDisplay(), displaySize);
        int xStart = currentBounds.left;
        // Target lies just below the bottom edge of the display
        float yMid = displaySize.y + 0.1f * currentBounds.height();
        // With both velocity components non-zero, x is where the line through the top-left corner
        // with slope vy/vx reaches yMid. Example: left 100, top 500, vx 1000, vy 2000 gives slope
        // 2 and intercept 300; with yMid 2030 that yields x = (2030 - 300) / 2 = 865. Otherwise
        // the window drops straight down at its current left.
        if (userVelocity && velocityX != 0.0f && velocityY != 0.0f) {
            float slope = velocityY / velocityX;
            float yEnd = currentBounds.top - xStart * slope;
            float xEndAtBottom = (yMid - yEnd) / slope;
            return new Point((int)xEndAtBottom, (int)yMid);
        } else {
            return  new Point(xStart, (int)yMid);
        }
    }

    private Display getDisplay() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    private void sendAnimateBounds(Rect bounds, int duration) {
        if (!bounds.equals(this.currentBounds)) {
            BoundsMessage message = BoundsMessage.obtain();
            message.obj = bounds;
            message.arg1 = duration;
            this.mainHandler.sendMessage(this.mainHandler.obtainMessage(2, message));
        }
    }

    /**
     * True once at least 30% of the height lies below the display bottom minus the bottom inset,
     * e.g. display 2000, inset 30, bottom 2060, height 300 gives 90 / 300 = 0.3.
     */
    boolean isMostlyHiddenBelow() {
        Point displaySize = new Point();
        DisplayUtil.getDisplaySize(getDisplay(), displaySize);
        int displayBottom = displaySize.y - this.tempInsets.bottom;
        int diff = this.currentBounds.bottom - displayBottom;
        return this.currentBounds.bottom > displayBottom && (float)diff / (float)this.currentBounds.height() >= 0.3F;
    }

    /**
     * A negative left decides from the left overhang alone, e.g. left -120 with width 400 gives
     * 0.3. Otherwise the overhang past the display width counts.
     */
    boolean isMostlyHiddenHorizontally() {
        Point displaySize = new Point();
        DisplayUtil.getDisplaySize(getDisplay(), displaySize);
        if (this.currentBounds.left < 0) {
            return (float)-this.currentBounds.left / (float)this.currentBounds.width() >= 0.3F;
        } else {
            return this.currentBounds.right > displaySize.x && (float)(this.currentBounds.right - displaySize.x) / (float)this.currentBounds.width() >= 0.3F;
        }
    }

    void syncBoundsFromStack() {
        // Cancels first so the animator produces no further frames after the sync. A null from the
        // controller keeps the old bounds.
        this.cancelAnimation();
        Rect bounds = this.controller.getPinnedBounds();
        if (bounds != null) {
            this.currentBounds.set(bounds);
        }
    }

    Rect flingBounds(Rect startBounds, float velocityX, float velocityY, ValueAnimator.AnimatorUpdateListener updateListener) {
        this.cancelAnimation();
        float velocity = PointF.length(velocityX, velocityY);
        float minimumVelocityToFling = this.flingHelper.getMinFlingVelocity();
        // Only a speed above the fling helper's minimum uses the velocity direction and
        // flingHelper.apply. Slower releases drop straight down over 175 ms.
        boolean flingToSnap = velocity > minimumVelocityToFling;
        Point position = this.computeFlingTarget(startBounds, velocityX, velocityY, flingToSnap);
        Rect toBounds = new Rect(startBounds);
        // Size comes from startBounds, but the animation starts from a copy of currentBounds.
        toBounds.offsetTo(position.x, position.y);
        this.boundsAnimator = this.createBoundsAnimator(new Rect(this.currentBounds), toBounds, 175, PipAnimations.FLING_INTERPOLATOR);
        // ValueAnimator calls onAnimationEnd on cancel too, so finishMotion also runs when another
        // motion cancels this fling.
        this.boundsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishMotion();
            }
        });
        if (flingToSnap) {
            float startValue = 0.0F;
            // Top-left travel distance, handed to flingHelper.apply together with the speed.
            float endValue =  this.distanceBetween(this.currentBounds, toBounds);
            this.flingHelper.apply(this.boundsAnimator, startValue, endValue, velocity);
        }

        if (updateListener != null) {
            this.boundsAnimator.addUpdateListener(updateListener);
        }

        this.boundsAnimator.start();
        return toBounds;
    }

    Rect snapToBounds(Rect endBounds, ValueAnimator.AnimatorUpdateListener listener, Animator.AnimatorListener animListener) {
        this.cancelAnimation();
        // The snap target is returned even when nothing moves. Listeners are attached only when an
        // animation starts, so animListener gets no callbacks if the window is already snapped.
        Rect snappedBounds = this.snapAlgorithm.findClosestSnapTarget(endBounds, this.currentBounds);
        if (!this.currentBounds.equals(snappedBounds)) {
            this.boundsAnimator = this.createBoundsAnimator(new Rect(this.currentBounds), snappedBounds, 225, PipAnimations.SNAP_INTERPOLATOR);
            if (listener != null) {
                this.boundsAnimator.addUpdateListener(listener);
            }

            if (animListener != null) {
                this.boundsAnimator.addListener(animListener);
            }

            this.boundsAnimator.start();
        }

        return snappedBounds;
    }

    /**
     * Measures the current rect's snap fraction in movementBounds, writes bounds in place at that
     * fraction within insets, animates there over 250 ms and returns the fraction.
     */
    float resizeBoundsTo(Rect bounds, Rect movementBounds, Rect insets) {
        Rect fromBounds = new Rect(this.currentBounds);
        float snapFraction = this.snapAlgorithm.getSnapFraction(fromBounds, movementBounds);
        this.snapAlgorithm.applySnapFraction(bounds, insets, snapFraction);
        this.sendAnimateBounds(bounds, 250);
        return snapFraction;
    }

    /**
     * Each case calls the controller before updating currentBounds, so the equality checks compare
     * against rects the controller has been given. Code 3 stores the rect moved by yOffset, e.g.
     * top 100 with offset -50 is stored with top 50.
     */
    public boolean handleMessage(Message msg) {
        Rect destinationBounds;
        switch(msg.what) {
            case 1:
                destinationBounds = (Rect)((BoundsMessage)msg.obj).obj;
                this.controller.resizePinnedStack(destinationBounds);
                this.currentBounds.set(destinationBounds);
                return true;
            case 2:
                BoundsMessage animateMsg = (BoundsMessage)msg.obj;
                destinationBounds = (Rect)animateMsg.obj;
                int duration = animateMsg.arg1;
                this.controller.resizeStack(destinationBounds, false, true, true, duration);
                this.currentBounds.set(destinationBounds);
                return true;
            case 3:
                BoundsMessage offsetMsg = (BoundsMessage)msg.obj;
                destinationBounds = (Rect)offsetMsg.obj;
                int yOffset = offsetMsg.arg1;
                int offsetDuration = offsetMsg.arg2;
                this.controller.offsetPinnedStackBounds(destinationBounds, 0, yOffset, offsetDuration);
                Rect offsetBounds = new Rect(destinationBounds);
                offsetBounds.offset(0, yOffset);
                this.currentBounds.set(offsetBounds);
                return true;
            default:
                return false;
        }
    }

    void offsetBounds(Rect bounds, int yOffset) {
        // Cancels any animation, then queues the offset with a fixed 300 ms duration.
        this.cancelAnimation();
        this.sendOffsetBounds(bounds, yOffset, 300);
    }

    void adjustBounds(Rect bounds, float snapFraction, Rect stableBounds, Rect movementBounds, boolean snap, boolean immediate) {
        // A negative snapFraction means the caller has none, so it is measured from the current
        // rect within movementBounds.
        if (snapFraction < 0.0F) {
            snapFraction = this.snapAlgorithm.getSnapFraction(new Rect(this.currentBounds), movementBounds);
        }

        this.snapAlgorithm.applySnapFraction(bounds, stableBounds, snapFraction);

        if (snap) {
            // computeSnapBounds returns the helper's rect, so bounds is replaced by the snap
            // target with the minimized offset applied.
            bounds = computeSnapBounds(bounds, stableBounds);
        }

        // immediate applies the bounds at once; otherwise they animate over 250 ms.
        if (immediate) {
            this.setBoundsImmediately(bounds);
        } else {
            this.sendAnimateBounds(bounds, 250);
        }
    }

    void cancelAnimation() {
        // Clearing the field marks motion as idle. cancel also fires the animator's end listeners.
        if (this.boundsAnimator != null) {
            this.boundsAnimator.cancel();
            this.boundsAnimator = null;
        }
    }

    /**
     * ballBounds is the rect that gets positioned and sent; currentBounds follows on the main
     * thread after the close.
     */
    void commitBounds(Rect ballBounds, Rect ballMovementBounds, Rect movementBounds) {
        this.cancelAnimation();
        // Carries the position over: the current rect's fraction in movementBounds places the ball
        // rect within ballMovementBounds.
        float snapFraction = this.snapAlgorithm.getSnapFraction(new Rect(this.currentBounds), movementBounds);
        this.snapAlgorithm.applySnapFraction(ballBounds, ballMovementBounds, snapFraction);
        this.mainHandler.post(new Runnable() {
            public void run() {
                controller.closePinnedStackToBall(ballBounds);
                currentBounds.set(ballBounds);
            }
        });
    }

    /**
     * Also the end listener of flingBounds. The menu hides at once, and stack removal is posted to
     * the main thread.
     */
    public void finishMotion() {
        this.cancelAnimation();
        this.menuHelper.hideMenu();
        this.mainHandler.post(new Runnable() {
            public void run() {
                controller.removeStacksInWindowingModes();
            }
        });
    }

    void settle() {
        settleMenu(false);
    }
    /**
     * dismissPipAnimated receives !menuVisible, so settle() passes true and settleMenu(true)
     * passes false, both with 300.
     */
    void settleMenu(final boolean menuVisible) {
        this.cancelAnimation();
        this.menuHelper.hideMenu();
        this.mainHandler.post(new Runnable() {
            public void run() {
                controller.dismissPipAnimated(!menuVisible, 300);
            }
        });
    }

    /**
     * Only snapSpeed picks the snap target; flingSpeed is the speed handed to the fling helper.
     */
    Rect animateFling(float flingSpeed, float snapSpeed, float velocityFactor, Rect movementBounds, ValueAnimator.AnimatorUpdateListener listener, Animator.AnimatorListener animListener, Point velDir) {
        this.cancelAnimation();
        Rect toBounds = this.snapAlgorithm.findSnapTargetForVelocity(movementBounds, this.currentBounds, snapSpeed, velocityFactor, velDir);
        // When the target equals the current rect, no animation starts and no listener is called,
        // but the target is still returned.
        if (!this.currentBounds.equals(toBounds)) {
            this.boundsAnimator = this.createBoundsAnimator(new Rect(this.currentBounds), toBounds, 0, PipAnimations.SNAP_INTERPOLATOR);
            // The fling helper receives the top-left travel distance and flingSpeed for the
            // animator created with duration 0.
            this.flingHelper.apply(this.boundsAnimator, 0.0F, this.distanceBetween(this.currentBounds, toBounds), flingSpeed);
            if (listener != null) {
                this.boundsAnimator.addUpdateListener(listener);
            }

            if (animListener != null) {
                this.boundsAnimator.addListener(animListener);
            }

            this.boundsAnimator.start();
        }

        return toBounds;
    }

    Rect getBounds() {
        // Returns the live field, not a copy. Callers that keep it see later moves and must not
        // modify it.
        return this.currentBounds;
    }

    Rect computeSnapBounds(Rect inBounds, Rect movementBounds) {
        Point displaySize = new Point();
        DisplayUtil.getDisplaySize(getDisplay(), displaySize);
        // Snap target for inBounds within movementBounds, then offset by the helper using the
        // display size and system bar insets.
        Rect r = this.snapAlgorithm.findClosestSnapTarget(movementBounds, inBounds);
        this.snapAlgorithm.applyMinimizedOffset(r, movementBounds, displaySize, this.tempInsets);
        return r;
    }

    void setBoundsImmediately(Rect newBounds) {
        this.cancelAnimation();
        // The send comes before the assignment because sendSetBounds skips rects equal to
        // currentBounds; setting the field first would suppress the message.
        this.sendSetBounds(newBounds);
        this.currentBounds.set(newBounds);
    }

    void resetBounds() {
        // Resets the snap helper and refreshes tempInsets from the ball controller's system bar
        // insets.
        this.snapAlgorithm.reset();
        this.controller.getBallController().getSystemBarInsets(this.tempInsets);
    }

    void applyBoundsAndShowMenu(Rect windowBounds, Rect windowMovementBounds, Rect movementBounds) {
        cancelAnimation();
        // The reverse of commitBounds: the current fraction in movementBounds places windowBounds
        // within windowMovementBounds. On the main thread the stack then opens there and the menu
        // is shown in state 1, with the stack-visibility flag inverted as the fourth argument.
        float snapFraction = this.snapAlgorithm.getSnapFraction(new Rect(this.currentBounds), movementBounds);
        this.snapAlgorithm.applySnapFraction(windowBounds, windowMovementBounds, snapFraction);
        this.mainHandler.post(new Runnable() {
            public void run() {
                controller.openPinnedStackFromBall(windowBounds);
                currentBounds.set(windowBounds);
                menuHelper.showMenu(1, currentBounds, null, !controller.isStackVisible(), false);
            }
        });
    }
}
