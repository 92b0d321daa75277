/*
 * Floating picture-in-picture menu overlay made of a title bar and an action panel on a black
 * scrim, with the alpha of each animated in and out. A controller drives it over Messengers:
 * setIntent stores the controller's Messenger and hands back this view's menuMessenger in a
 * dismiss notice, after which incoming messages show the menu, hide it, pause auto-hide, re-enable
 * touch or forward touch events. The view reports state changes, dismissals and actions such as
 * expand, minimize and rotate through sendToController. Buttons act only while their part of the
 * menu is not fully transparent, and a Handler-posted runnable hides the menu after a delay unless
 * it is cancelled first.
 */
package com.elnenex.sandbox.pip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.app.AppConfig;
import com.elnenex.sandbox.app.X8Application;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.vm.VMEngine;

public class PipMenuView extends FrameLayout {
    /**
     * 0 means hidden. showMenu stores the requested state, and hideMenu sets it back to 0 only
     * when asked to notify. State 1 fades in both the title bar and the panel; any other non-zero
     * state fades in only the title bar.
     */
    private int menuState;
    /**
     * Background of menuContainer. Its alpha follows the container fade, so a fully shown panel is
     * 30% black.
     */
    private Drawable scrimDrawable;
    private View titleBar;
    private ImageView logoView;
    private ImageView pinView;
    private ImageView minView;
    private ImageView maxView;
    private ImageView closeView;

    private View menuContainer;
    private ImageView ballView;
    private ImageView volumeView;
    private ImageView rotationView;
    private ImageView expandView;
    private TextView descView;

    /**
     * Set only by setIntent. Until then sendToController drops every message.
     */
    private Messenger controllerMessenger;
    /**
     * Direct reference used for pinning, ball, shutdown dialog, screen info and bounds, alongside
     * the Messenger channel.
     */
    private PipWindowManager controller;

    /**
     * The one fade in flight. Show and hide cancel it before starting their own, so two fades
     * never compete for the same alpha.
     */
    private AnimatorSet runningAnimation;
    private boolean allowTimeout = true;
    /**
     * While false, dispatchTouchEvent rejects every touch; message 4 sets it back to true.
     */
    private boolean touchEnabled = true;
    private ValueAnimator.AnimatorUpdateListener alphaUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        public void onAnimationUpdate(ValueAnimator animator) {
            float value = (Float)animator.getAnimatedValue();
            // Maps the container's 0..1 fade value onto a 0..76 scrim alpha, e.g. 1.0 * 0.3 * 255
            // = 76.5, which truncates to 76.
            scrimDrawable.setAlpha((int)(value * 0.3F * 255.0F));
        }
    };

    /**
     * Handler created without a looper binds to the constructing thread's looper and only times
     * the auto-hide.
     */
    private Handler handler = new Handler();

    /**
     * Inbound channel for the controller, handed over as replyTo of the dismiss notice in
     * setIntent. Codes: 1 shows with a Bundle of state and bounds, 2 cancels auto-hide, 3 hides
     * and then runs the Runnable in obj, 4 re-enables touch, 5 dispatches the MotionEvent in obj.
     * Any other code is ignored.
     */
    private Messenger menuMessenger = new Messenger(new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1: {
                    Bundle args = (Bundle)message.obj;
                    int menuState = args.getInt("menu_state");
                    Rect stackBounds = args.getParcelable("stack_bounds");
                    Rect movementBounds = args.getParcelable("movement_bounds");
                    boolean allowTimeout = args.getBoolean("allow_timeout");
                    boolean resizeMenuOnShow = args.getBoolean("resize_menu_on_show");
                    PipMenuView.this.showMenu(menuState, stackBounds, movementBounds, allowTimeout, resizeMenuOnShow);
                    break;
                }
                case 2: {
                    PipMenuView.this.cancelAutoHide();
                    break;
                }
                case 3: {
                    Runnable cb = (Runnable)message.obj;
                    // Hides with notification, so menuState becomes 0 and the dismiss notice
                    // follows the fade.
                    PipMenuView.this.hideMenu(cb, true, false);
                    break;
                }
                case 4: {
                    PipMenuView.this.touchEnabled = true;
                    break;
                }
                case 5: {
                    MotionEvent ev = (MotionEvent)message.obj;
                    // Replays the event through this view's own dispatch, so the touchEnabled
                    // check and ACTION_OUTSIDE handling both apply.
                    PipMenuView.this.dispatchTouchEvent(ev);
                    break;
                }
            }
        }
    });

    /**
     * Posted by scheduleAutoHide. It hides with full notification, the same way a touch outside
     * does.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        public void run() {
            PipMenuView.this.hideMenu(null, true, false);
        }
    };

    public PipMenuView(Context context, PipWindowManager controller) {
        super(context);
        this.controller = controller;
        this.initViews();
    }

    /**
     * Sends a back key down to VMEngine now and the matching up 80 ms later, using this view's
     * message queue for the delay.
     */
    private void performBack() {
        VMEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                VMEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP);
            }
        }, 80);
    }

    /**
     * Long-press diagnostic: toasts the two DisplayUtil values from the ball controller's
     * getScreen and getScreenInfo, one per line.
     */
    private void showScreenInfo() {
        final DisplayUtil cachedScreen = controller.getBallController().getScreen();
        final DisplayUtil currentScreen = controller.getBallController().getScreenInfo();
        String text = cachedScreen.toString()+ "\n" + currentScreen.toString();
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Same down-then-up-after-80-ms pattern as performBack, for the home key.
     */
    private void performHome() {
        VMEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_DOWN);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                VMEngine.getInstance().sendKeyEvent(KeyEvent.KEYCODE_HOME, KeyEvent.ACTION_UP);
            }
        }, 80);
    }

    /**
     * Started through MiscHelper. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the
     * activity in its task by clearing the activities above it.
     */
    private void openMultiInstance() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.prirerix", "com.elnenex.sandbox.ui.MultiInstanceActivity"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MiscHelper.startActivity(getContext(), intent);
    }

    private void showRecents() {
        VMEngine.getInstance().showRecentApps();
    }

    /**
     * Fades both parts out in 125 ms when the menu is shown; with menuState 0 there is nothing to
     * fade, so cb runs and the dismiss notice goes out at once.
     */
    private void hideMenu(Runnable cb, boolean notifyMenuVisibility, boolean notifyMenuOnly) {
        if (this.menuState != 0) {
            // Cancelled first: a cancelled fade-in's end arms the auto-hide, which is cleared next.
            if (this.runningAnimation != null) {
                this.runningAnimation.cancel();
            }
            this.cancelAutoHide();

            // Reports state 0 before the fade starts, so the controller learns of the hide at
            // once. expandPip passes false, which leaves menuState at its shown value.
            if (notifyMenuVisibility) {
                this.setMenuState(0);
            }

            this.runningAnimation = new AnimatorSet();
            // Each fade starts from the view's current alpha, so a hide that interrupts a
            // half-done fade-in carries on from there instead of jumping.
            ObjectAnimator titleBarAnim = ObjectAnimator.ofFloat(this.titleBar, View.ALPHA, new float[]{this.titleBar.getAlpha(), 0.0F});
            ObjectAnimator containerAnim = ObjectAnimator.ofFloat(this.menuContainer, View.ALPHA, new float[]{this.menuContainer.getAlpha(), 0.0F});
            // Only the container drives the scrim, which keeps the scrim's darkness in step with
            // the panel.
            containerAnim.addUpdateListener(this.alphaUpdateListener);
            this.runningAnimation.playTogether(new Animator[]{titleBarAnim, containerAnim});
            this.runningAnimation.setInterpolator(PipAnimations.FADE_OUT_INTERPOLATOR);
            this.runningAnimation.setDuration(125L);
            this.runningAnimation.addListener(new AnimatorListenerAdapter() {
                // AnimatorSet also calls onAnimationEnd when cancelled, so a hide cut short by a
                // new show still runs cb and sends the dismiss notice.
                public void onAnimationEnd(Animator animation) {
                    if (cb != null) {
                        cb.run();
                    }

                    if (!notifyMenuOnly) {
                        PipMenuView.this.notifyDismiss(null);
                    }
                }
            });
            this.runningAnimation.start();
        } else {
            if (cb != null) {
                cb.run();
            }
            this.notifyDismiss(null);
        }
    }

    /**
     * Message 102 goes out only after the 125 ms fade ends, or at once if the menu is already
     * hidden.
     */
    private void minimizePip() {
        hideMenu(new Runnable() {
            @Override
            public void run() {
                notifyController(102, "Could not notify controller of PIP minimize pip");
            }
        }, true, false);
    }

    /**
     * Records the state locally first, then reports it as message 100 with the state in arg1.
     */
    private void setMenuState(int menuState) {
        this.menuState = menuState;
        Message message = Message.obtain();
        message.what = 100;
        message.arg1 = menuState;
        this.sendToController(message,"Could not notify controller of PIP menu visibility");
    }

    /**
     * Message 105. setIntent passes menuMessenger as replyTo so the controller learns where to
     * send commands; the other callers pass null.
     */
    private void notifyDismiss(Messenger replyTo) {
        Message message = Message.obtain();
        message.what = 105;
        message.replyTo = replyTo;
        this.sendToController(message, "Could not notify controller of view dismiss");
    }

    private void scheduleAutoHide(int time) {
        // Removing first keeps at most one pending hide, so each call restarts the countdown
        // instead of adding a second one.
        this.handler.removeCallbacks(this.autoHideRunnable);
        this.handler.postDelayed(this.autoHideRunnable, time);
    }

    private void toggleRotation() {
        // The controller performs the rotation; this view only sends message 104.
        this.notifyController(104, "Could not notify controller of PIP toggle rotation");
    }

    private void notifyController(int what, String errorMessage) {
        Message message = Message.obtain();
        message.what = what;
        this.sendToController(message, errorMessage);
    }

    private void sendToController(Message message, String errorMessage) {
        // Until setIntent has stored a controller Messenger, messages are dropped. A
        // RemoteException is logged and otherwise ignored.
        if (this.controllerMessenger == null) {
            return;
        }
        try {
            this.controllerMessenger.send(message);
        } catch (RemoteException e) {
            Log.e("PipMenuView", errorMessage, e);
        }
    }

    private void initViews() {
        // attachToRoot true makes the layout's views children of this FrameLayout, which is what
        // lets the findViewById calls below find them.
        LayoutInflater.from(this.getContext()).inflate(R.layout.pip_menu_view, this, true);
        this.scrimDrawable = new ColorDrawable(Color.BLACK);
        this.scrimDrawable.setAlpha(0);
        this.titleBar = this.findViewById(R.id.title_bar);
        // Both parts start fully transparent, matching menuState 0, so the alpha guards in the
        // click handlers block taps until a show fades them in.
        titleBar.setAlpha(0);
        logoView = findViewById(R.id.logo);
        logoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title-bar buttons test the title bar's alpha, so taps on the invisible bar do
                // nothing, while a partly faded bar still accepts them.
                if (titleBar.getAlpha() != 0.0f) {
                    showLogoMenu(v);
                }
            }
        });
        pinView = findViewById(R.id.pin);
        pinView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBar.getAlpha() != 0.0f) {
                    // Toggles the stack visibility, then reads it back to choose the result. When
                    // visible, auto-hide stops and the action panel is hidden. Otherwise the panel
                    // returns and the menu hides after 2 s.
                    controller.setStackVisible(!controller.isStackVisible());
                    if (controller.isStackVisible()) {
                        cancelAutoHide();
                        pinView.setImageResource(R.drawable.ic_title_pin);
                        menuContainer.setVisibility(View.INVISIBLE);
                    } else {
                        scheduleAutoHide(2000);
                        pinView.setImageResource(R.drawable.ic_title_unpin);
                        menuContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        minView = findViewById(R.id.min);
        minView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBar.getAlpha() != 0.0f) {
                    minimizePip();
                }
            }
        });
        maxView = findViewById(R.id.max);
        maxView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBar.getAlpha() != 0.0f) {
                    expandPip();
                }
            }
        });
        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBar.getAlpha() != 0.0f) {
                    controller.showShutdownDialog();
                }
            }
        });
        menuContainer = findViewById(R.id.menu_container);
        menuContainer.setAlpha(0f);
        menuContainer.setBackground(scrimDrawable);
        ballView = findViewById(R.id.ball);
        ballView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Panel buttons test the container's alpha instead, because in non-1 states only
                // the title bar fades in and the panel can stay transparent.
                if (menuContainer.getAlpha() != 0.0f) {
                    controller.toggleBall();
                    // The icon follows the state read back after the toggle, not the state assumed
                    // before it.
                    if (controller.isBallVisible()) {
                        ballView.setImageResource(R.mipmap.ic_pip_to_win);
                    } else {
                        ballView.setImageResource(R.mipmap.ic_pip_to_ball);
                    }
                }
            }
        });
        volumeView = findViewById(R.id.volume);
        volumeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuContainer.getAlpha() != 0.0f) {
                    VMEngine.getInstance().toggleMute();
                    // Mute is toggled first and then read back to pick the icon.
                    if (VMEngine.getInstance().isMuted()) {
                        volumeView.setImageResource(R.mipmap.ic_volume_mute);
                    } else {
                        volumeView.setImageResource(R.mipmap.ic_volume_unmute);
                    }
                }
            }
        });
        rotationView = findViewById(R.id.rotation);
        rotationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuContainer.getAlpha() != 0.0f) {
                    toggleRotation();
                }
            }
        });
        rotationView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the rotation click does not fire as
                // well.
                showScreenInfo();
                return true;
            }
        });
        expandView = findViewById(R.id.expand_button);
        expandView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuContainer.getAlpha() != 0.0f) {
                    expandPip();
                }
            }
        });
        descView = findViewById(R.id.desc);
    }

    /**
     * Fades in only when the requested state differs from the current one. Repeating the same
     * state just restarts a 2 s auto-hide when timeouts are allowed. Either way, the description
     * and the pin, ball and volume icons are refreshed afterwards from current controller and
     * VMEngine state.
     */
    private void showMenu(int menuState, Rect stackBounds, Rect movementBounds, boolean allowTimeout, boolean resizeMenuOnShow) {
        this.allowTimeout = allowTimeout;
        if (this.menuState != menuState) {
            // Cancelled first: a cancelled fade-in's end arms the auto-hide, which is cleared next.
            if (this.runningAnimation != null) {
                this.runningAnimation.cancel();
            }
            this.cancelAutoHide();

            // Reports the new state before the fade starts, mirroring hideMenu.
            this.setMenuState(menuState);
            this.runningAnimation = new AnimatorSet();
            ObjectAnimator titleBarAnim = ObjectAnimator.ofFloat(this.titleBar, View.ALPHA, new float[]{this.titleBar.getAlpha(), 1.0F});
            ObjectAnimator containerAnim = ObjectAnimator.ofFloat(this.menuContainer, View.ALPHA, new float[]{this.menuContainer.getAlpha(), 1.0F});
            containerAnim.addUpdateListener(this.alphaUpdateListener);


            // In a non-1 state the panel keeps whatever alpha it already has, e.g. staying visible
            // after a switch from state 1.
            if (menuState == 1) {
                this.runningAnimation.playTogether(new Animator[]{titleBarAnim, containerAnim});
            } else {
                this.runningAnimation.playTogether(new Animator[]{titleBarAnim});
            }

            this.runningAnimation.setInterpolator(PipAnimations.FADE_IN_INTERPOLATOR);
            this.runningAnimation.setDuration(125L);
            // The 3.5 s countdown starts when the fade ends, so a fresh show hides at about 125 +
            // 3500 = 3625 ms.
            if (allowTimeout) {
                this.runningAnimation.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                        PipMenuView.this.scheduleAutoHide(3500);
                    }
                });
            }

            this.runningAnimation.start();
        } else if (allowTimeout) {
            this.scheduleAutoHide(2000);
        }
        // Description index 0 from X8Application, re-read on every show.
        descView.setText(X8Application.getInstance().getDescription(0));
        // Same mapping as the pin button's click: pinned hides the panel and shows the pin icon.
        if (controller.isStackVisible()) {
            pinView.setImageResource(R.drawable.ic_title_pin);
            menuContainer.setVisibility(View.INVISIBLE);
        } else {
            pinView.setImageResource(R.drawable.ic_title_unpin);
            menuContainer.setVisibility(View.VISIBLE);
        }

        if (controller.isBallVisible()) {
            ballView.setImageResource(R.mipmap.ic_pip_to_win);
        } else {
            ballView.setImageResource(R.mipmap.ic_pip_to_ball);
        }

        if (VMEngine.getInstance().isMuted()) {
            volumeView.setImageResource(R.mipmap.ic_volume_mute);
        } else {
            volumeView.setImageResource(R.mipmap.ic_volume_unmute);
        }
    }

    /**
     * Builds a popup list of string resource ids. Each id serves as both label and item id, so the
     * click switch dispatches on the resource rather than the position. This matters because
     * positions shift by one when the multi-instance entry is present.
     */
    private void showLogoMenu(View anchorView) {
        final ListPopupWindow window = new ListPopupWindow(getContext());
        final int[] items;
        if (AppConfig.getInstance().isMultiVmEnabled()) {
            items = new int[]{R.string.pip_logo_menu_multibox, R.string.pip_logo_menu_back, R.string.pip_logo_menu_home, R.string.pip_logo_menu_recents};
        } else {
            items = new int[]{R.string.pip_logo_menu_back, R.string.pip_logo_menu_home, R.string.pip_logo_menu_recents};
        }

        window.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public Object getItem(int position) {
                return items[position];
            }

            @Override
            public long getItemId(int position) {
                return items[position];
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView;
                // Reuses a recycled TextView. Fresh rows get white text to sit on the darkened
                // background.
                if (convertView instanceof TextView) {
                    textView = (TextView) convertView;
                } else {
                    textView = (TextView)LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                    textView.setTextColor(Color.WHITE);
                }
                textView.setText(items[position]);
                return textView;
            }
        });
        window.setAnchorView(anchorView);
        // Popup width is 80% of the expanded PiP minimum width, e.g. 300 px gives 240.
        window.setContentWidth((int)(getContext().getResources().getDimensionPixelSize(R.dimen.pip_expanded_min_width) * 0.8F));
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable background = window.getBackground();
        if (background == null) {
            background = new ColorDrawable(Color.BLACK);
        } else {
            // MULTIPLY with black turns an existing background black while keeping its shape and
            // alpha. With no background, a plain black one is used.
            background.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        }
        window.setBackgroundDrawable(background);

        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int)id) {
                    case R.string.pip_logo_menu_back:
                        performBack();
                        break;
                    case R.string.pip_logo_menu_home:
                        performHome();
                        break;
                    case R.string.pip_logo_menu_recents:
                        showRecents();
                        break;
                    case R.string.pip_logo_menu_multibox:
                        openMultiInstance();
                        break;
                }
                // Dismissed after any item, including an id the switch does not match.
                window.dismiss();
            }
        });

        // Anything thrown by show is printed and swallowed, so the click handler itself does not
        // throw.
        try {
            window.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // On Android 11 and above the pinned stack is resized to its own bounds shrunk by 1 px per
        // side, e.g. (0,0,400,300) becomes (1,1,399,299).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = controller.getPinnedBounds();
            bounds.inset(1, 1);
            controller.resizePinnedStack(bounds);
        }

    }

    private void cancelAutoHide() {
        // Removes only the pending hide; a running fade is left alone.
        this.handler.removeCallbacks(this.autoHideRunnable);
    }

    /**
     * Hides without reporting state, so menuState keeps its shown value. After the fade, message
     * 101 goes out and then the dismiss notice.
     */
    private void expandPip() {
        hideMenu(new Runnable() {
            @Override
            public void run() {
                notifyController(101, "Could not notify controller to expand PIP");
            }
        }, false, false);
    }

    /**
     * ACTION_OUTSIDE hides the menu and is consumed. Every other event reaches the children unless
     * touch is disabled.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!this.touchEnabled) return false;
        if (ev.getAction() != MotionEvent.ACTION_OUTSIDE) {
            return super.dispatchTouchEvent(ev);
        }
        hideMenu(null, true, false);
        return true ;
    }

    public int getTitleBarHeight() {
        return getResources().getDimensionPixelSize(R.dimen.pip_title_bar_height);
    }

    public void setIntent(Intent intent) {
        this.controllerMessenger = intent.getParcelableExtra("messenger");
        if (this.controllerMessenger == null) {
            Log.w("PipMenuView", "Controller messenger is null. Stopping.");
            this.notifyDismiss(null);
        } else {
            // This first message hands menuMessenger over as replyTo, opening the channel the
            // controller uses for codes 1 to 5.
            this.notifyDismiss(this.menuMessenger);
            // menu_state defaults to 0, which leaves the menu hidden. allow_timeout defaults to
            // true and resize_menu_on_show to false.
            int menuState = intent.getIntExtra("menu_state", 0);
            if (menuState != 0) {
                Rect stackBounds = intent.getParcelableExtra("stack_bounds");
                Rect movementBounds = intent.getParcelableExtra("movement_bounds");
                boolean allowMenuTimeout = intent.getBooleanExtra("allow_timeout", true);
                boolean resizeMenuOnShow = intent.getBooleanExtra("resize_menu_on_show", false);
                this.showMenu(menuState, stackBounds, movementBounds, allowMenuTimeout, resizeMenuOnShow);
            }
        }
    }

    /**
     * Sets the field only: no fade, no auto-hide cancel and no message to the controller. The next
     * showMenu with a non-zero state therefore fades in even if the views are still visible.
     */
    public void resetMenuState() {
        menuState = 0;
    }
}
