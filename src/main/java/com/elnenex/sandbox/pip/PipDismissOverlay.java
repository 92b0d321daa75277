/*
 * Manages a separate overlay window that darkens a strip at the bottom of the screen and shows the
 * dismiss text. showDismissView adds the window once and reuses it until hideDismissView fades it
 * to transparent and removes it, and fadeInDismissView brings the alpha back to 1. All three calls
 * share dismissView, which stays non-null from the first show until a hide's fade completes, so
 * fadeInDismissView can only be used in that span.
 */
package com.elnenex.sandbox.pip;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elnenex.sandbox.R;

/**
 * Overlay window showing the dismiss target at the bottom of the screen.
 */
public class PipDismissOverlay {

    /**
     * Non-null while the overlay exists; showDismissView checks it for null to decide whether to
     * build and add a new window.
     */
    private View dismissView;
    private Point screenPoint;
    private Context context;
    private View dismissText;
    private WindowManager windowManager;

    public PipDismissOverlay(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Adds the dismiss overlay window if it is not shown yet and cancels any running animation.
     */
    public void showDismissView(Rect dismissRect) {
        if (dismissView == null) {
            screenPoint = new Point();
            // Real screen size including system bars, so a window y of screenPoint.y -
            // dismissHeight puts the strip flush with the physical bottom edge.
            DisplayUtil.getRealSize(windowManager.getDefaultDisplay(), screenPoint);

            final int dismissHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.pip_dismiss_gradient_height);
            final int textMargin = context.getResources().getDimensionPixelSize(
                    R.dimen.pip_dismiss_text_bottom_margin);
            dismissView = LayoutInflater.from(context).inflate(R.layout.pip_dismiss_view, null);
            dismissView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dismissView.forceHasOverlappingRendering(false);
            }

            Drawable gradient = context.getResources().getDrawable(R.drawable.pip_dismiss_scrim);
            // 0.85f * 255 = 216.75, truncated to alpha 216.
            gradient.setAlpha((int) (0.85f * 255));
            dismissView.setBackground(gradient);

            dismissText = dismissView.findViewById(R.id.pip_dismiss_text);
            FrameLayout.LayoutParams lp =
                    (FrameLayout.LayoutParams) dismissText.getLayoutParams();
            // Lifts the text above the drop target: with dismissRect.bottom at 100 and a margin of
            // 24, the text's bottom margin is 124 pixels.
            lp.bottomMargin = dismissRect.bottom + textMargin;
            dismissText.setLayoutParams(lp);

            // Full-width strip of dismissHeight, placed by absolute y with TOP gravity; it takes
            // no touches or focus, so touch events go to the windows beneath it.
            WindowManager.LayoutParams windowLp = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dismissHeight,
                    0, screenPoint.y - dismissHeight,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
            windowLp.setTitle("pip-dismiss-overlay");
            windowLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // A failed add is only logged. dismissView stays set until the next hide, which has no
            // window to remove, so the show after that tries again.
            try {
                windowManager.addView(dismissView, windowLp);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Stops a running hide fade. A cancelled ViewPropertyAnimator skips its end action, so the
        // view is neither removed nor cleared, and its alpha stays where the fade stopped until
        // fadeInDismissView.
        dismissView.animate().cancel();
    }


    /**
     * Animates the dismiss drop target out.
     */
    public void hideDismissView() {
        if (dismissView != null) {
            dismissView.animate()
                    .alpha(0f)
                    .setInterpolator(PipAnimations.INTERPOLATOR)
                    .setStartDelay(0)
                    .setDuration(225)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // The parent check covers a failed addView, where there is no window
                            // to remove.
                            if (dismissView.getParent() != null) {
                                windowManager.removeViewImmediate(dismissView);
                            }
                            dismissView = null;
                        }
                    })
                    .start();
        }
    }

    /**
     * Calls animate on dismissView with no null check, so it must come after showDismissView and
     * before a hide's fade has finished.
     */
    public void fadeInDismissView() {
        dismissView.animate()
                .alpha(1f)
                .setInterpolator(PipAnimations.INTERPOLATOR)
                .setStartDelay(100)
                .setDuration(350)
                .start();
    }
}
