/*
 * Shows a row of navigation buttons over the VM screen. Back and home are sent to VMEngine as key
 * events, the function and recent-apps buttons call VMEngine directly, and menu opens
 * VMSettingActivity; each tap is logged through AnalyticsManager first. setMode picks one of two
 * inflated containers, rot0 or rot90, from the mode and the rotated flag. Modes 1 and 2 keep the
 * buttons on screen. Modes 3 and 4 slide the buttons off one edge after an idle delay and leave a
 * small indicator that can be tapped, dragged or swiped to bring them back. mode starts at 0, and
 * no method acts until setMode applies a mode from 1 to 4.
 */
package com.elnenex.sandbox.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.analytics.AnalyticsManager;
import com.elnenex.sandbox.ui.VMSettingActivity;
import com.elnenex.sandbox.vm.VMEngine;

public class NavigationBarView extends FrameLayout {
    /**
     * Chooses the layout and the behaviour: 1 and 2 keep the buttons fixed, 3 and 4 auto-hide
     * them. The starting value 0 matches no branch, so expand (which onAttachedToWindow also
     * calls) and every public touch method do nothing until setMode runs.
     */
    private int mode = 0;
    /**
     * navButtons and indicator point into whichever container setMode last made visible. Both are
     * null until mode 1 to 4 is set, and the paths that touch them run only after a mode check or
     * from hideRunnable, which is posted only in modes 3 and 4.
     */
    private View navButtons;
    private View indicator;
    /**
     * Swaps which container a mode uses and moves every slide, hit test, drag and touch rect onto
     * the other axis.
     */
    private boolean rotated;


    /**
     * Inflates the layout and wires both containers at once; no mode is applied yet, so no slide
     * or timer starts here.
     */
    public NavigationBarView(Context context) {
        super(context);
        initViews();
    }

    /**
     * A single shared instance, so removeCallbacks in scheduleAutoHide and setMode can cancel a
     * pending hide; a new Runnable per call could not be removed that way.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideButtons();
        }
    };

    /**
     * Slides navButtons out and the indicator in, each over 500 ms. It is reached only through
     * hideRunnable, so the else branch serves mode 4.
     */
    private void hideButtons() {
        if (mode == 3) {
            TranslateAnimation animation;
            // In mode 3 the buttons move up by their own height when rotated, otherwise right by
            // their own width; RELATIVE_TO_SELF values are multiples of the view's own size.
            if (rotated) {
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, -1);
            } else {
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
            }

            animation.setDuration(500);
            // Holds the end offset after the run, so the buttons do not flash back at their
            // resting place before the end listener clears the animation.
            animation.setFillAfter(true);

            navButtons.clearAnimation();
            navButtons.startAnimation(animation);
            // Set INVISIBLE at once: the framework keeps drawing a child while an animation is
            // attached, so the slide stays visible, and once onAnimationEnd clears it the view is
            // simply hidden.
            navButtons.setVisibility(View.INVISIBLE);
            
            // Attached after startAnimation but in the same UI-thread call, before any frame runs
            // the animation, so the end callback is in place.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing the finished animation drops the filled-after offset, leaving the
                    // INVISIBLE state set above to decide what is drawn.
                    navButtons.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The indicator starts four of its own sizes past the edge and slides to rest while
            // the buttons leave; a 40 px wide indicator, for example, begins 160 px to the right.
            TranslateAnimation indicatorAnimation;
            if (rotated) {
                indicatorAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, -4,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);

            } else {
                indicatorAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 4, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
            }

            indicatorAnimation.setDuration(500);
            indicatorAnimation.setFillAfter(true);

            indicator.clearAnimation();
            indicator.startAnimation(indicatorAnimation);
            // VISIBLE up front, so the indicator stays drawn at rest after its end listener clears
            // the animation.
            indicator.setVisibility(View.VISIBLE);
            
            indicatorAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    indicator.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        else {

            // In mode 4 the buttons move right when rotated, otherwise down by their own height;
            // the indicator enters from four sizes out on that same side.
            TranslateAnimation animation;
            if (rotated) {
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
            } else {
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 1);
            }

            animation.setDuration(500);
            animation.setFillAfter(true);

            navButtons.clearAnimation();
            navButtons.startAnimation(animation);
            navButtons.setVisibility(View.INVISIBLE);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    navButtons.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            TranslateAnimation indicatorAnimation;
            if (rotated) {
                indicatorAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 4, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);

            } else {
                indicatorAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 4,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
            }

            indicatorAnimation.setDuration(500);
            indicatorAnimation.setFillAfter(true);

            indicator.clearAnimation();
            indicator.startAnimation(indicatorAnimation);
            indicator.setVisibility(View.VISIBLE);

            indicatorAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    indicator.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Reverses hideButtons branch for branch: navButtons return from off the edge and the
     * indicator leaves by four of its sizes, then becomes INVISIBLE. Called only from expand,
     * after its mode check. It runs even when the buttons are already shown, which replays the
     * slide from the edge.
     */
    private void showButtons() {

        TranslateAnimation animation;
        if (mode == 3) {
            if (rotated) {
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, -1,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
            } else {
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
            }

            animation.setDuration(500);
            animation.setFillAfter(true);

            navButtons.clearAnimation();
            navButtons.startAnimation(animation);
            // VISIBLE before the slide ends, so the buttons stay drawn at rest once the end
            // listener clears the animation.
            navButtons.setVisibility(View.VISIBLE);
            
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    navButtons.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            TranslateAnimation indicatorAnimation;
            if (rotated) {
                indicatorAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, -4);

            } else {
                indicatorAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 4,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
            }

            indicatorAnimation.setDuration(500);
            indicatorAnimation.setFillAfter(true);

            indicator.clearAnimation();
            indicator.startAnimation(indicatorAnimation);
            // INVISIBLE while it slides away; it is still drawn until its animation is cleared.
            indicator.setVisibility(View.INVISIBLE);

            indicatorAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    indicator.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        else {
            // In mode 4 the buttons return from the right when rotated, otherwise from below.
            if (rotated) {
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
            } else {
                animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 1,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
            }

            animation.setDuration(500);
            animation.setFillAfter(true);

            navButtons.clearAnimation();
            navButtons.startAnimation(animation);
            navButtons.setVisibility(View.VISIBLE);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    navButtons.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            TranslateAnimation indicatorAnimation;
            if (rotated) {
                indicatorAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 4,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);

            } else {
                indicatorAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 4);
            }

            indicatorAnimation.setDuration(500);
            indicatorAnimation.setFillAfter(true);

            indicator.clearAnimation();
            indicator.startAnimation(indicatorAnimation);
            indicator.setVisibility(View.INVISIBLE);

            indicatorAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    indicator.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

    }

    /**
     * Sends back as a down/up pair 80 ms apart; the up event goes onto this view's message queue,
     * so it is sent after the click handler has returned.
     */
    private void onBackClick() {
        AnalyticsManager.getInstance().track("nav_bar_back_click");
        // key down now, key up shortly after
        VMEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                VMEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP);
            }
        }, 80);
    }

    /**
     * A single VMEngine call; unlike back and home, no separate up event is sent.
     */
    private void onFunctionClick() {
        AnalyticsManager.getInstance().track("nav_bar_function_click");
        VMEngine.getInstance().performFunctionKey();
    }

    /**
     * The same down/up pattern as onBackClick, for the home key.
     */
    private void onHomeClick() {
        AnalyticsManager.getInstance().track("nav_bar_home_click");
        // key down now, key up shortly after
        VMEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                VMEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_UP);
            }
        }, 80);
    }

    /**
     * Opens VMSettingActivity with from_source set to NavBar; with FLAG_ACTIVITY_CLEAR_TOP, if
     * that activity is already in the task, the activities above it are closed instead of another
     * copy being stacked on top.
     */
    private void onMenuClick() {
        AnalyticsManager.getInstance().track("nav_bar_menu_click");

        Intent i = new Intent(getContext(), VMSettingActivity.class);
        i.putExtra("from_source", "NavBar");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(i);
    }

    /**
     * Showing recent apps is left entirely to VMEngine.
     */
    private void onRecentClick() {
        AnalyticsManager.getInstance().track("nav_bar_recent_click");
        VMEngine.getInstance().showRecentApps();
    }

    /**
     * Restarts the hide timer. Removing first means repeated taps never queue several hides, so
     * the buttons hide 2 s after the last call, or 4 s when rotated. Modes 1 and 2 are skipped so
     * their buttons stay put.
     */
    private void scheduleAutoHide() {
        if (mode == 3 ||
                mode == 4) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, rotated ? 4000 : 2000);
        }
    }

    /**
     * Inflates the layout into this view, then gives the same five handlers to both rot0 and
     * rot90, so whichever container setMode shows behaves the same. Each tap performs its action
     * and then restarts the auto-hide timer.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.navigation_bar, this);

        // The lookup starts from the container rather than from this view because both containers
        // use the same child ids, and a search from this view would find only the first match.
        findViewById(R.id.rot0).findViewById(R.id.function).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFunctionClick();
                scheduleAutoHide();
            }
        });

        findViewById(R.id.rot0).findViewById(R.id.back).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
                scheduleAutoHide();
            }
        });

        findViewById(R.id.rot0).findViewById(R.id.home).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onHomeClick();
                scheduleAutoHide();
            }
        });

        findViewById(R.id.rot0).findViewById(R.id.recent_apps).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecentClick();
                scheduleAutoHide();
            }
        });

        findViewById(R.id.rot0).findViewById(R.id.menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClick();
                scheduleAutoHide();
            }
        });


        // These are the rot90 copies of the handlers above; a change to one set needs the same
        // change here.
        findViewById(R.id.rot90).findViewById(R.id.function).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                onFunctionClick();
                scheduleAutoHide();
            }
        });
        findViewById(R.id.rot90).findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
                scheduleAutoHide();
            }
        });
        findViewById(R.id.rot90).findViewById(R.id.home).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                onHomeClick();
                scheduleAutoHide();
            }
        });

        findViewById(R.id.rot90).findViewById(R.id.recent_apps).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecentClick();
                scheduleAutoHide();
            }
        });

        findViewById(R.id.rot90).findViewById(R.id.menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClick();
                scheduleAutoHide();
            }
        });
    }


    /**
     * Brings the buttons back and restarts the hide timer, in modes 3 and 4 only. Callers are the
     * indicator's click listener, onRelease, onAttachedToWindow and the post at the end of
     * setMode.
     */
    public void expand() {
        if (mode == 3 ||
                mode == 4) {
            requestLayout();
            showButtons();
            scheduleAutoHide();
        }
    }

    /**
     * Expands when a drag ends more than two thirds of this view's size away from the edge the
     * buttons hid behind. Shorter drags, the opposite direction, and modes other than 3 and 4 do
     * nothing.
     */
    public void onRelease(float xDelta, float yDelta) {
        if (mode == 3) {
            if (rotated) {
                // Integer math: a 300 px tall view gives 300 * 2 / 3 = 200, so yDelta must exceed
                // 200.
                if (yDelta > getHeight() * 2 / 3) {
                    expand();
                }
            }
            else {
                // The threshold is negative. A width of 1000 gives -2000 / 3 = -666, since Java
                // division truncates toward zero, so xDelta must be below -666.
                if (xDelta < getWidth() * -2 / 3) {
                    expand();
                }
            }
        }
        else if (mode == 4) {
            if (rotated) {
                if (xDelta < getWidth() * -2 / 3) {
                    expand();
                }
            }
            else {
                if (yDelta < getHeight() * -2 / 3) {
                    expand();
                }
            }
        }
    }

    /**
     * Expanding on attach means a bar already in mode 3 or 4 starts with its buttons shown and the
     * hide timer running.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        expand();
    }

    /**
     * Hit-tests a point given by the two arguments. It must lie strictly inside the indicator's
     * span on one axis and be positive on the other; with left 100 and right 160, x = 100 fails
     * and x = 101 passes. Mode 3 rotated and mode 4 unrotated test x against left and right, the
     * other two test y against top and bottom, and any other mode returns false.
     */
    public boolean isOnIndicator(float xDelta, float yDelta) {
        if (mode == 3) {
            if (rotated) {
                return (xDelta > indicator.getLeft() && xDelta < indicator.getRight() &&
                        yDelta > 0);
            }
            else {
                return (yDelta > indicator.getTop() && yDelta < indicator.getBottom() &&
                        xDelta > 0);
            }
        }
        else if (mode == 4) {
            if (rotated) {
                return (yDelta > indicator.getTop() && yDelta < indicator.getBottom() &&
                        xDelta > 0);
            }
            else {
                return (xDelta > indicator.getLeft() && xDelta < indicator.getRight() &&
                        yDelta > 0);
            }
        }
        else {
            return false;
        }
    }

    /**
     * Moves the indicator along one axis: the delta is added to its current left or top and
     * written as a margin, clamped between 0 and this view's size minus the indicator's. The cast
     * requires the indicator's parent to use FrameLayout.LayoutParams.
     */
    public void moveIndicator(float xDelta, float yDelta) {
        if (mode == 3) {
            if (rotated) {
                // 小导航条随手指左右滑动
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
                lp.leftMargin = (int) (indicator.getLeft() + xDelta);
                // Clamp example: width 1080, indicator 200 wide, left 950 and xDelta 100 give
                // 1050, which is above 880, so the margin becomes 880 and the indicator sits flush
                // right.
                if (lp.leftMargin < 0) {
                    lp.leftMargin = 0;
                } else if (lp.leftMargin > getWidth() - indicator.getWidth()) {
                    lp.leftMargin = getWidth() - indicator.getWidth();
                }
                // Gravity is set on every move so leftMargin counts from the left edge while the
                // indicator stays pinned to the top, where the rotated mode 3 buttons hide.
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                indicator.setLayoutParams(lp);
            }
            else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
                lp.topMargin = (int) (indicator.getTop() + yDelta);
                if (lp.topMargin < 0) {
                    lp.topMargin = 0;
                } else if (lp.topMargin > getHeight() - indicator.getHeight()) {
                    lp.topMargin = getHeight() - indicator.getHeight();
                }
                // Pinned to the right edge, where the unrotated mode 3 buttons slide out, with
                // topMargin counted from the top.
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                indicator.setLayoutParams(lp);
            }
        }
        else if (mode == 4) {
            if (rotated) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
                lp.topMargin = (int) (indicator.getTop() + yDelta);
                if (lp.topMargin < 0) {
                    lp.topMargin = 0;
                }
                else if (lp.topMargin > getHeight()  - indicator.getHeight()) {
                    lp.topMargin = getHeight() - indicator.getHeight();
                }
                // Rotated mode 4 hides to the right, so the indicator is pinned right and moves
                // vertically.
                lp.gravity = Gravity.TOP | Gravity.RIGHT;
                indicator.setLayoutParams(lp);
            }
            else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
                lp.leftMargin = (int) (indicator.getLeft() + xDelta);
                if (lp.leftMargin < 0) {
                    lp.leftMargin = 0;
                }
                else if (lp.leftMargin > getWidth() - indicator.getWidth()) {
                    lp.leftMargin = getWidth() - indicator.getWidth();
                }
                // Unrotated mode 4 hides downward, so the indicator is pinned to the bottom and
                // moves horizontally.
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                indicator.setLayoutParams(lp);
            }
        }
    }


    /**
     * Picks a container from the mode and the rotated flag, shows it, hides the other, and points
     * navButtons and indicator into it. A value outside 1 to 4 still updates both fields but
     * leaves the views and the visible container as they were.
     */
    public void setMode(int mode, boolean rotated) {
        // A hide still pending from mode 3 or 4 would collapse the new mode's buttons.
        removeCallbacks(hideRunnable);
        this.mode = mode;
        this.rotated = rotated;

        // Modes 1 and 4 use rot0 unrotated and rot90 rotated; modes 2 and 3 use the opposite
        // pairing.
        if (mode == 1) {
            View first;
            View second;
            if (rotated) {
                first = findViewById(R.id.rot90);
                second = findViewById(R.id.rot0);
            }
            else {
                first = findViewById(R.id.rot0);
                second = findViewById(R.id.rot90);
            }

            first.setVisibility(VISIBLE);
            second.setVisibility(GONE);

            navButtons = first.findViewById(R.id.nav_buttons);
            // The fixed modes use system_bar_background; modes 3 and 4 use
            // system_bar_background_overlay.
            navButtons.setBackgroundResource(R.drawable.system_bar_background);
            // Shown again, in case mode 3 or 4 hid them in this container.
            navButtons.setVisibility(View.VISIBLE);

            indicator = first.findViewById(R.id.indicator);
            // Modes 1 and 2 never show the indicator; expand and scheduleAutoHide ignore them, so
            // the buttons stay shown.
            indicator.setVisibility(View.GONE);
        }
        else if (mode == 2) {
            View first;
            View second;
            if (rotated) {
                first = findViewById(R.id.rot0);
                second = findViewById(R.id.rot90);
            }
            else {
                first = findViewById(R.id.rot90);
                second = findViewById(R.id.rot0);
            }

            first.setVisibility(VISIBLE);
            second.setVisibility(GONE);

            navButtons = first.findViewById(R.id.nav_buttons);
            navButtons.setBackgroundResource(R.drawable.system_bar_background);
            navButtons.setVisibility(View.VISIBLE);

            indicator = first.findViewById(R.id.indicator);
            indicator.setVisibility(View.GONE);
        }
        else if (mode == 3) {
            View first;
            View second;
            if (rotated) {
                first = findViewById(R.id.rot0);
                second = findViewById(R.id.rot90);
            }
            else {
                first = findViewById(R.id.rot90);
                second = findViewById(R.id.rot0);
            }

            first.setVisibility(VISIBLE);
            second.setVisibility(GONE);

            navButtons = first.findViewById(R.id.nav_buttons);
            // Visibility is not set here: the posted expand calls showButtons, which makes the
            // buttons visible and the indicator invisible.
            navButtons.setBackgroundResource(R.drawable.system_bar_background_overlay);

            indicator = first.findViewById(R.id.indicator);
            // Tapping the indicator expands the bar; setOnClickListener replaces any earlier
            // listener, so repeated setMode calls do not stack handlers.
            indicator.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expand();
                }
            });
        }
        else if (mode == 4) {
            View first;
            View second;
            if (rotated) {
                first = findViewById(R.id.rot90);
                second = findViewById(R.id.rot0);
            }
            else {
                first = findViewById(R.id.rot0);
                second = findViewById(R.id.rot90);
            }

            first.setVisibility(VISIBLE);
            second.setVisibility(GONE);

            navButtons = first.findViewById(R.id.nav_buttons);
            navButtons.setBackgroundResource(R.drawable.system_bar_background_overlay);

            indicator = first.findViewById(R.id.indicator);
            indicator.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expand();
                }
            });
        }
        // Deferred with post so it runs after setMode returns and the visibility change can be
        // laid out, since updateTouchDelegate reads the indicator's bounds and this view's size.
        post(new Runnable() {
            @Override
            public void run() {
                updateTouchDelegate();
                expand();
            }
        });
    }

    /**
     * Widens the indicator's touch area through a delegate on its parent, stretching the rect to
     * the bar's outer edge on one side and 12 dp past the indicator on the other. The rect is
     * fixed when built, so after moveIndicator it still covers the old spot until this runs again.
     * Modes other than 3 and 4 leave any earlier delegate in place.
     */
    public void updateTouchDelegate() {
        if (mode == 3) {
            if (rotated) {
                Rect hitRect = new Rect();
                // getHitRect gives the bounds in the parent's coordinates, which is what a
                // delegate set on that parent expects.
                indicator.getHitRect(hitRect);
                // Subtracting the indicator's own top moves the rect's top to 0. For example, top
                // 20 and bottom 60 become 0 to 60 plus 12 dp, which is 36 px at density 3.
                int dy = indicator.getTop();
                hitRect.top -= dy;
                hitRect.bottom += SizeUtils.dp2px(12.0F);

                TouchDelegate touchDelegate = new TouchDelegate(hitRect, indicator);

                // The delegate is installed only when the parent is a View; otherwise the touch
                // area stays as it is.
                if (View.class.isInstance(indicator.getParent())) {
                    ((View) indicator.getParent()).setTouchDelegate(touchDelegate);
                }
            }
            else {
                Rect hitRect = new Rect();
                indicator.getHitRect(hitRect);
                // Extends the right side to this view's width: width 1080 and right 1040 give dx
                // 40, so the right edge becomes 1080, and the left edge moves 12 dp outward.
                int dx = getWidth() - indicator.getRight();
                hitRect.right += dx;
                hitRect.left -= SizeUtils.dp2px(12.0F);

                TouchDelegate touchDelegate = new TouchDelegate(hitRect, indicator);

                if (View.class.isInstance(indicator.getParent())) {
                    ((View) indicator.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        }
        else if (mode == 4) {
            if (rotated) {
                Rect hitRect = new Rect();
                indicator.getHitRect(hitRect);
                int dx = getWidth() - indicator.getRight();
                hitRect.right += dx;
                hitRect.left -= SizeUtils.dp2px(12.0F);

                TouchDelegate touchDelegate = new TouchDelegate(hitRect, indicator);
                if (View.class.isInstance(indicator.getParent())) {
                    ((View) indicator.getParent()).setTouchDelegate(touchDelegate);
                }
            }
            else {
                Rect hitRect = new Rect();
                indicator.getHitRect(hitRect);
                // Stretches the rect down to this view's bottom edge and 12 dp above the
                // indicator.
                int dy = getHeight() - indicator.getBottom();
                hitRect.bottom += dy;
                hitRect.top -= SizeUtils.dp2px(12.0F);

                TouchDelegate touchDelegate = new TouchDelegate(hitRect, indicator);
                if (View.class.isInstance(indicator.getParent())) {
                    ((View) indicator.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        }
    }

}
