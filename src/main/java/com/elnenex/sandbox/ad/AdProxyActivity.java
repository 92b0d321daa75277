/*
 * Hosts a full-screen ad for AdManager. It reads a Bundle "args" from its intent, registers itself
 * as AdManager's single AdCallback, and walks an ordered list of ad types. For each type it shows
 * a cached ad at once or starts a load, and it shows the ad when onAdLoadSuccess arrives for that
 * same type. Load failures move to the next type, and running out of types, a timeout, back, touch
 * or close each end in finishWithResult. That method turns the outcome into an integer result for
 * setResult and AdManagerEx. The flags mShowFire, mShowSucceed, mRewarded and mAdExpired carry the
 * progress between callbacks, and splash ads also get a watchdog timer and a skip countdown.
 */
package com.elnenex.sandbox.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.elnenex.sandbox.ad.util.ToastUtil;
import com.elnenex.sandbox.util.ActivityCallbacks;

import java.lang.reflect.Field;
import java.util.HashMap;

public class AdProxyActivity extends Activity implements AdCallback {
    private static final String tag = "AdManager";
    private Bundle mArgs;
    /**
     * Ordered fallback list from "ad_types". mAdIndex starts at 0 and only onAdLoadFail moves it
     * forward, so the current type is mAdTypes[mAdIndex], mirrored into mArgs "ad_type".
     */
    private int[] mAdTypes;
    /**
     * Load timeout in seconds; 0 or less arms no timer in onCreate.
     */
    private int mAdTimeout;
    private int mAdIndex;
    private String mAdToast;
    /**
     * Both splash times are in milliseconds from config, defaulting to 8000. mSplashStartTime is
     * the uptime stamp taken by protectSplash and read by onBackPressed.
     */
    private long mSplashMaxTime;
    private long mSplashSkipTime;
    private long mSplashStartTime;

    /**
     * Becomes true once showAd returned true for the current type. It stops onAdLoadSuccess from
     * showing twice and disarms the load timeout and the delayed loading dialog.
     */
    private boolean mShowFire;
    /**
     * Set only by onAdOpened; onAdClosed uses it to choose result 3 (never opened) over 4 or 5.
     */
    private boolean mShowSucceed;
    /**
     * Never reset. It lets only the first load failure after a show was fired retry the same type;
     * any later failure advances mAdIndex.
     */
    private boolean mAdExpired;
    private boolean mRewarded;
    /**
     * Set when a reward or interstitial ad fails to open, so the close happens in the next onStart
     * instead of immediately.
     */
    private boolean mCloseAdOnStart;
    private boolean mFullScreen;

    /**
     * Recognised values are "delay_loading", "stat_loading" and "touch_exit"; the default "none"
     * and any other value show no loading dialog and ignore touches.
     */
    private String mLoadingPolicy;
    private int mLoadingDelay;

    private TextView mSplashAdCountDownView;
    private TextView mSplashAdSkipView;
    private TextView mSplashAdActiveView;
    private View mSplashAdActiveContainer;
    private View mSplashAdSkipContainer;
    private TextView mSplashAdGuideView;
    private ImageView mSplashAdIconView;
    private View mSplashAdGuideContainer;
    private View mLoadingDlg;

    /**
     * When set, onBackPressed during the splash skip window shows a toast and runs this handler
     * instead of finishing.
     */
    private Runnable mBackPressedHandler;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Splash watchdog posted by protectSplash: if the activity is still alive mSplashMaxTime after
     * the last arm, it closes the ad as if the user had.
     */
    private Runnable mSplashAdShowProtect = new Runnable() {
        @Override
        public void run() {
            if (isFinishing() || isDestroyed()) { return; }
            Log.d(tag, "SplashAdShowProtect");
            onAdClosed();
        }
    };

    /**
     * Adds the no-move-animation private flag to the params through reflection. getField only sees
     * public members, so if either field is absent or inaccessible the exception is swallowed and
     * the params stay unchanged.
     */
    private static void disableWindowAnimation(WindowManager.LayoutParams layoutParams) {
        try {
            Field privateFlagsField = WindowManager.LayoutParams.class.getField("privateFlags");
            Field noAnimPrivateFlagField = WindowManager.LayoutParams.class.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION");
            int currentPrivateFlags = privateFlagsField.getInt(layoutParams);
            int noAnimPrivateFlag = noAnimPrivateFlagField.getInt(layoutParams);
            privateFlagsField.setInt(layoutParams, currentPrivateFlags | noAnimPrivateFlag);
        } catch (Exception ignore) {
        }
    }

    /**
     * Undoes showLoadingDlg: hides the dialog and clears the dim colour it put on the dialog's
     * parent view.
     */
    private void dismissLoadingDlg() {
        mLoadingDlg.setVisibility(View.INVISIBLE);
        View background = (View)mLoadingDlg.getParent();
        background.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Releases the showing flag only when this instance owns the callback, then detaches the
     * callback and the lifecycle watcher. Only after that does it set the result, report it to
     * AdManagerEx and finish. onDestroy repeats the first three steps for exits that skip this
     * method.
     */
    private void finishWithResult(int result) {
        Log.d(tag, "[finishWithResult] result = " + result);
        // A proxy turned away in onCreate leaves the flag to the one that owns the callback.
        if (AdManager.getInstance().getAdCallback() == this) {
            AdManager.getInstance().setAdShowing(false);
        }
        AdManager.getInstance().clearAdCallback(this);
        getApplication().unregisterActivityLifecycleCallbacks(mActivityCallbacks);
        setResult(result);
        AdManagerEx.getInstance().onAdResult(result);
        finish();
    }

    /**
     * Params for a small overlay window placed by gravity plus x/y. FLAG_NOT_FOCUSABLE keeps key
     * input on the ad, and FLAG_NOT_TOUCH_MODAL lets touches outside the overlay reach the window
     * behind.
     */
    private WindowManager.LayoutParams getLayoutParams(boolean touchable, int x, int y, int gravity) {
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.x = x;
        wl.y = y;
        wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = gravity;
        wl.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (touchable) {
            wl.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        wl.format = PixelFormat.TRANSLUCENT;
        disableWindowAnimation(wl);
        return wl;
    }

    /**
     * Removing first keeps at most one watchdog pending. Each call restarts the full window: with
     * the default 8000, the ad closes 8 s after the latest onCreate, onAdLoadSuccess, onAdLoadFail
     * or onStart arm.
     */
    private void protectSplash(String from) {
        Log.d(tag, "[protectSplash] from = " + from);
        mHandler.removeCallbacks(mSplashAdShowProtect);
        mHandler.postDelayed(mSplashAdShowProtect, mSplashMaxTime);
        mSplashStartTime = SystemClock.uptimeMillis();
    }

    /**
     * Both flag sets hide the status bar with sticky immersive mode and lay content out behind the
     * system bars; only "full_screen" adds SYSTEM_UI_FLAG_HIDE_NAVIGATION to also hide the
     * navigation bar.
     */
    private void setSystemUi() {
        int flags = mFullScreen ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Returns early on a finishing activity because the delayed loading runnable and touch handler
     * can call this late. The parent gets 0x7F000000, black at alpha 127 of 255, about half dim.
     */
    private void showLoadingDlg() {
        if (isFinishing() || isDestroyed()) { return; }
        mLoadingDlg.setVisibility(View.VISIBLE);
        TextView msgView = mLoadingDlg.findViewById(R.id.msgView);
        msgView.setText(R.string.dialog_msg_ad_loading);
        View background = (View)mLoadingDlg.getParent();
        background.setBackgroundColor(0x7F000000);
        // An "orientation" of 0 means no preference. Otherwise it is compared with
        // Configuration.orientation, and on a mismatch the dialog is turned 90 degrees so it reads
        // upright.
        int orientation = mArgs.getInt("orientation");
        if (orientation != 0) {
            int currentOrientation = getResources().getConfiguration().orientation;
            if (orientation != currentOrientation) {
                mLoadingDlg.setRotation(90.0f);
            }
        }
    }

    /**
     * Adds a round half-transparent close button to another activity's window (the ad screen seen
     * by mActivityCallbacks). Failures such as a rejected addView are printed and ignored, leaving
     * the ad without this button.
     */
    private void showOurCloseView(Activity activity) {
        try {
            ImageView imageView = new ImageView(activity);
            imageView.setImageResource(R.drawable.ic_close_white);
            ShapeDrawable circleDrawable = new ShapeDrawable(new OvalShape());
            circleDrawable.getPaint().setColor(Color.parseColor("#80000000"));
            imageView.setBackground(circleDrawable);
            // Finishes the ad activity first, then closes this proxy 500 ms later via onAdClosed
            // unless it is already going away.
            imageView.setOnClickListener(v -> {
                activity.finish();
                mHandler.postDelayed(() -> {
                    if (isFinishing() || isDestroyed()) { return; }
                    onAdClosed();
                }, 500);
            });
            WindowManager.LayoutParams closeLp = getLayoutParams(false, 0, 0, Gravity.END | Gravity.TOP);
            // Margins are fractions of the screen: 8% of the height down from the top and 3% of
            // the width in from the end edge.
            closeLp.verticalMargin = 0.08f;
            closeLp.horizontalMargin = 0.03f;
            activity.getWindowManager().addView(imageView, closeLp);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Does nothing when the layout lacks the guide container or "splash_guide_text" is empty. A
     * "splash_guide_logo" of 0 keeps the icon the layout already has.
     */
    private void showSplashAdGuide() {
        if (mSplashAdGuideContainer == null) {
            return;
        }
        String text = AdManager.getInstance().getStringConfig("splash_guide_text", "");
        int logo = AdManager.getInstance().getIntConfig("splash_guide_logo", 0);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mSplashAdGuideContainer.setVisibility(View.VISIBLE);
        mSplashAdGuideView.setText(text);
        if (logo != 0) {
            mSplashAdIconView.setImageResource(logo);
        }
        mSplashAdGuideView.setOnClickListener(v -> {
            String label = "SplashAdBottomGuide/" + text;
            AdManager.getInstance().startPayCenter(this, label, 0);
        });
    }

    /**
     * Needs both the skip container and a non-empty "splash_ad_vip_text". Tapping the text opens
     * the pay center, and the skip button closes the ad once the countdown allows it.
     */
    private void showSplashAdSkip() {
        if (mSplashAdSkipContainer == null) {
            return;
        }
        String text = AdManager.getInstance().getStringConfig("splash_ad_vip_text", "");
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mSplashAdSkipContainer.setVisibility(View.VISIBLE);
        mSplashAdActiveView.setText(text);
        mSplashAdActiveView.setTextColor(0xfff2ca5b);
        mSplashAdActiveContainer.setOnClickListener(v -> {
            String label = "SplashAdGuide/" + text;
            AdManager.getInstance().startPayCenter(this, label, 0);
        });
        mSplashAdSkipView.setOnClickListener(v -> {
            onAdClosed();
        });
        // One-element array so the anonymous Runnable can change the count. Example: 8000 ms gives
        // 8, skip disabled and "8" shown. Each second it decrements; at 0 it shows "0", enables
        // skip and stops rescheduling.
        int[] countdown = new int[] { (int)(mSplashSkipTime / 1000) };
        mSplashAdSkipView.setEnabled(countdown[0] <= 0);
        mSplashAdCountDownView.setText(Integer.toString(countdown[0]));
        // With a skip time under 1000 the count starts at 0 and skip is enabled at once. The
        // single posted run then drops to -1, leaves the text, and stops.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countdown[0]--;
                mSplashAdSkipView.setEnabled(countdown[0] <= 0);
                if (countdown[0] >= 0) {
                    mSplashAdCountDownView.setText(Integer.toString(countdown[0]));
                }
                if (isFinishing() || isDestroyed() || (countdown[0] <= 0)) { return; }
                mHandler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * While registered (from onCreate until finishWithResult or onDestroy) this sees each activity
     * the app creates, such as an ad screen. It adds the extra close button there when config
     * enables it for the current reward or interstitial type.
     */
    private ActivityCallbacks mActivityCallbacks = new ActivityCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            // Before mArgs is read, 0 matches neither type, so no button is added.
            int adType = mArgs != null ? mArgs.getInt("ad_type") : 0;
            if (adType == AdProvider.AD_TYPE_REWARD) {
                if (AdManager.getInstance().getBooleanConfig("show_reward_ad_close", false)) {
                    showOurCloseView(activity);
                }
            } else if (adType == AdProvider.AD_TYPE_INTERSTITIAL) {
                if (AdManager.getInstance().getBooleanConfig("show_interstitial_ad_close", false)) {
                    showOurCloseView(activity);
                }
            }
        }
    };

    /**
     * Frees the current type, then derives the result. Never opened gives 3. Opened and the
     * current type is not reward gives 4. A reward ad gives 4 if onAdRewarded fired and 5 if not.
     * Clearing mCloseAdOnStart keeps onStart from closing a second time, and preloading of the
     * config list starts only after this instance has let go of the callback.
     */
    @Override
    public void onAdClosed() {
        int adType = mArgs.getInt("ad_type");
        Log.d(tag, "[onAdClosed] adType = " + adType);
        AdManager.getInstance().clearAd(adType);
        int result;
        mCloseAdOnStart = false;
        if (!mShowSucceed) {
            result = 3;
        } else {
            if ((mAdIndex >= mAdTypes.length) || (mAdTypes[mAdIndex] != AdProvider.AD_TYPE_REWARD)) {
                result = 4;
            } else {
                if (mRewarded) {
                    result = 4;
                } else {
                    result = 5;
                }
            }
        }
        AdManager.getInstance().clearAdCallback(this);
        AdManager.getInstance().setAdShowing(false);
        String preloadAdTypes = AdManager.getInstance().getStringConfig("ad_close_preload_types", "");
        AdManager.getInstance().preloadAd(this, preloadAdTypes);
        finishWithResult(result);
    }

    /**
     * A failure for a type other than the current one is ignored. Example with ad_types {1,2}: if
     * type 1 fails before any show, mAdIndex becomes 1 and "ad_type" is set to 2. Type 2 is then
     * shown from cache or loaded, and a further failure leaves no types, so the activity finishes
     * with 1 or 2.
     */
    @Override
    public void onAdLoadFail(int adType, boolean noNetwork) {
        if (mArgs.getInt("ad_type") != adType) {
            Log.d(tag, "[onAdLoadFail] not me");
            return;
        }
        Log.d(tag, "[onAdLoadFail]");
        dismissLoadingDlg();
        // After a show was fired, the first failure keeps the index, so the same type is shown or
        // loaded once more.
        if (!mShowFire || mAdExpired) {
            mAdIndex++;
        } else {
            mAdExpired = true;
        }
        if ((mAdIndex < mAdTypes.length)) {
            int nextAdType = mAdTypes[mAdIndex];
            mArgs.putInt("ad_type", nextAdType);
            if (AdManager.getInstance().hasCachedAd(nextAdType) && AdManager.getInstance().showAd(this, mArgs)) {
                if (!TextUtils.isEmpty(mAdToast)) {
                    ToastUtil.showToast(this, mAdToast, Toast.LENGTH_LONG);
                }
                if (nextAdType == AdProvider.AD_TYPE_SPLASH) {
                    protectSplash("onAdLoadFail");
                }
                mShowFire = true;
            } else {
                // Nothing shows until this load answers, so onAdLoadSuccess and the timeout act on it.
                mShowFire = false;
                showLoadingDlg();
                AdManager.getInstance().loadAd(this, mArgs);
            }
        } else {
            // Result 2 when the failure reported noNetwork or NetworkUtils.isConnected() is false, else 1.
            boolean isConnected = NetworkUtils.isConnected();
            finishWithResult(!isConnected || noNetwork ? 2 : 1);
        }
    }

    /**
     * Reacts only to the current type and only while no show has been fired. A showAd that returns
     * false is handled as a load failure with noNetwork false, which may retry or advance the
     * list.
     */
    @Override
    public void onAdLoadSuccess(int adType) {
        if (mArgs.getInt("ad_type") != adType) {
            Log.d(tag, "[onAdLoadSuccess] not me");
            return;
        }
        Log.d(tag, "[onAdLoadSuccess]");
        dismissLoadingDlg();
        if (mShowFire) {
            return;
        }
        boolean ok = AdManager.getInstance().showAd(this, mArgs);
        if (!ok) {
            onAdLoadFail(adType, false);
            return;
        }
        if (!TextUtils.isEmpty(mAdToast)) {
            ToastUtil.showToast(this, mAdToast, Toast.LENGTH_LONG);
        }
        if (adType == AdProvider.AD_TYPE_SPLASH) {
            protectSplash("onAdLoadSuccess");
        }
        mShowFire = true;
    }

    /**
     * Splash and other types close immediately. Reward and interstitial wait for onStart, when the
     * failed ad screen has gone and this activity is visible again.
     */
    @Override
    public void onAdOpenFail() {
        int adType = mArgs.getInt("ad_type");
        Log.d(tag, "[onAdOpenFail] adType = " + adType);
        mRewarded = adType == AdProvider.AD_TYPE_REWARD;
        if ((adType != AdProvider.AD_TYPE_REWARD) && (adType != AdProvider.AD_TYPE_INTERSTITIAL)) {
            Log.d(tag, "[onAdOpenFail] ad failed, close now");
            onAdClosed();
        } else {
            Log.d(tag, "[onAdOpenFail] ad failed, delay close");
            mCloseAdOnStart = true;
        }
    }

    /**
     * For splash, paints the content white under the ad and reveals the skip and guide views.
     * Every type marks the show as succeeded.
     */
    @Override
    public void onAdOpened() {
        int adType = mArgs.getInt("ad_type");
        Log.d(tag, "[onAdOpened] adType = " + adType);
        if (adType == AdProvider.AD_TYPE_SPLASH) {
            ViewGroup parent = findViewById(android.R.id.content);
            if (parent != null) {
                parent.setBackgroundColor(Color.WHITE);
            }
            showSplashAdSkip();
            showSplashAdGuide();
        }
        mShowSucceed = true;
    }

    @Override
    public void onAdRewarded() {
        Log.d(tag, "[onAdRewarded] adType = " + mArgs.getInt("ad_type"));
        mRewarded = true;
    }

    /**
     * Example with a skip time of 8000: back 2500 ms after protectSplash shows 5500/1000 = 5
     * seconds left, and at 7600 ms 400/1000 = 0 is raised to 1. Without a handler, after the
     * window, or when protectSplash never ran (start time 0), the activity finishes with result 0.
     */
    @Override
    public void onBackPressed() {
        if (mBackPressedHandler != null) {
            long now = SystemClock.uptimeMillis();
            if (now - mSplashStartTime < mSplashSkipTime) {
                int timeToCountdown = (int)((mSplashSkipTime - (now - mSplashStartTime)) / 1000);
                if (timeToCountdown < 1) {
                    timeToCountdown = 1;
                }
                ToastUtil.showToast(this, getString(R.string.ad_close_remaining_time_tips, timeToCountdown), Toast.LENGTH_SHORT);
                mBackPressedHandler.run();
                return;
            }
        }
        finishWithResult(0);
    }

    /**
     * Views come first so the dialogs can use them. The splash containers may be missing from the
     * layout, which turns the splash extras off. Missing "args", another active callback or
     * missing "ad_types" each end with result 7 before this instance claims anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            try {
                // let the restored state resolve classes through this activity's class loader
                savedInstanceState.setClassLoader(this.getClassLoader());
            } catch (Throwable ignore) {
            }
        }

        super.onCreate(savedInstanceState);
        // Registered before any early exit; finishWithResult unregisters it on every path.
        getApplication().registerActivityLifecycleCallbacks(mActivityCallbacks);
        setContentView(R.layout.activity_ad_proxy);
        mLoadingDlg = findViewById(R.id.content);
        mSplashAdSkipContainer = findViewById(R.id.splash_skip);
        if (mSplashAdSkipContainer != null) {
            mSplashAdSkipView = mSplashAdSkipContainer.findViewById(R.id.splash_ad_skip);
            mSplashAdCountDownView = mSplashAdSkipContainer.findViewById(R.id.splash_ad_countdown);
            mSplashAdActiveContainer = mSplashAdSkipContainer.findViewById(R.id.active_container);
            mSplashAdActiveView = mSplashAdSkipContainer.findViewById(R.id.active);
        }
        mSplashAdGuideContainer = findViewById(R.id.splash_guide);
        if (mSplashAdGuideContainer != null) {
            mSplashAdIconView = mSplashAdGuideContainer.findViewById(R.id.app_logo);
            mSplashAdGuideView = mSplashAdGuideContainer.findViewById(R.id.active_vip);
        }

        Log.d(tag, "[onCreate] " + this);
        mArgs = getIntent().getBundleExtra("args");
        if (mArgs == null) {
            Log.d(tag, "[onCreate] error1");
            finishWithResult(7);
            return;
        }
        // Only one proxy may own AdManager's callback at a time; a second one leaves without
        // touching the owner's showing flag.
        if (AdManager.getInstance().getAdCallback() != null) {
            Log.d(tag, "[onCreate] error2");
            finishWithResult(7);
            return;
        }
        AdManager.getInstance().track("AdProxyActivity_Show", new HashMap<>());

        mAdTypes = mArgs.getIntArray("ad_types");
        mAdTimeout = mArgs.getInt("ad_timeout", 0);
        mAdToast = mArgs.getString("ad_show_tips");
        mLoadingPolicy = mArgs.getString("loading_policy", "none");
        mLoadingDelay = mArgs.getInt("loading_delay");
        mFullScreen = mArgs.getBoolean("full_screen", false);

        mSplashMaxTime = AdManager.getInstance().getIntConfig("splash_ad_show_limit", 8000);
        mSplashSkipTime = AdManager.getInstance().getIntConfig("splash_ad_show_skip", 8000);
        if (mAdTypes == null) {
            Log.d(tag, "[onCreate] error3");
            finishWithResult(7);
            return;
        }

        // Claimed before any load or show so that every ad callback is routed here.
        AdManager.getInstance().setAdShowing(true);
        AdManager.getInstance().setAdCallback(this);

        setSystemUi();

        // Fires once after mAdTimeout seconds and gives result 6 only if no show was fired by
        // then; for example, 5 posts at 5000 ms.
        if (mAdTimeout > 0) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (mShowFire || isFinishing() || isDestroyed()) { return; }
                    Log.d(tag, "[onAdLoadTimeout]");
                    finishWithResult(6);
                }
            }, mAdTimeout * 1000L);
        }

        // Starts from index 0; the current type always lives in mArgs "ad_type" for the callbacks.
        int adType = mAdTypes[mAdIndex];
        mArgs.putInt("ad_type", adType);

        // A recreated instance claims the callback but starts no new show or load.
        if (savedInstanceState != null) {
            Log.d(tag, "restart " + this);
            return;
        }
        if (AdManager.getInstance().hasCachedAd(adType) && AdManager.getInstance().showAd(this, mArgs)) {
            if (!TextUtils.isEmpty(mAdToast)) {
                ToastUtil.showToast(this, mAdToast, Toast.LENGTH_LONG);
            }
            if (adType == AdProvider.AD_TYPE_SPLASH) {
                protectSplash("onCreate");
            }
            mShowFire = true;
        } else {
            // "delay_loading" shows the dialog after mLoadingDelay seconds unless a show fired
            // first, and "stat_loading" shows it at once. Any outcome of the load arrives through
            // onAdLoadSuccess or onAdLoadFail.
            if ("delay_loading".equals(mLoadingPolicy)) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (mShowFire) { return; }
                        Log.d(tag, "Delay Loading");
                        showLoadingDlg();
                    }
                }, mLoadingDelay * 1000L);
            } else if ("stat_loading".equals(mLoadingPolicy)) {
                showLoadingDlg();
            }
            AdManager.getInstance().loadAd(this, mArgs);
        }
    }

    /**
     * Covers exits that bypass finishWithResult, releasing the showing flag only when this
     * instance still owns the callback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(tag, "[onDestroy] " + this);
        if (AdManager.getInstance().getAdCallback() == this) {
            AdManager.getInstance().setAdShowing(false);
        }
        AdManager.getInstance().clearAdCallback(this);
        getApplication().unregisterActivityLifecycleCallbacks(mActivityCallbacks);
    }

    /**
     * By not calling super, no view hierarchy state is stored for a recreated instance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // intentionally saves no state
    }

    /**
     * Closes here when an earlier open failure deferred it, or when another instance has taken the
     * callback. For a splash that was shown, it then re-arms the watchdog with a fresh full
     * window.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mCloseAdOnStart) {
            Log.d(tag, "[onStart] ad failed, close now");
            onAdClosed();
        } else if (AdManager.getInstance().getAdCallback() != this) {
            Log.d(tag, "[onStart] preempted, close now");
            onAdClosed();
        }
        int adType = mArgs.getInt("ad_type");
        if (mShowFire && adType == AdProvider.AD_TYPE_SPLASH) {
            protectSplash("onStart");
        }
    }

    /**
     * Only touches that reach this activity, outside the ad, are seen. A show that fired but has
     * not opened is cancelled with result 0. "touch_exit" cancels with 0 while nothing has opened.
     * "delay_loading" shows the loading dialog early when no show has fired.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                if (mShowFire && !mShowSucceed) {
                    Log.d(tag, "[onTouchEvent] Touch Cancel1");
                    finishWithResult(0);
                } else if (!mShowSucceed && "touch_exit".equals(mLoadingPolicy)) {
                    Log.d(tag, "[onTouchEvent] Touch Cancel2");
                    finishWithResult(0);
                } else if ("delay_loading".equals(mLoadingPolicy) && !mShowFire) {
                    Log.d(tag, "[onTouchEvent] Touch Loading");
                    showLoadingDlg();
                }
            } break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Enables the back-press delay in onBackPressed; passing null restores plain finishing with
     * result 0.
     */
    public void setBackPressedHandler(Runnable handler) {
        mBackPressedHandler = handler;
    }

    /**
     * Clearing FLAG_ACTIVITY_NEW_TASK makes screens started from here open in this activity's task
     * rather than in a new one; the same applies to startActivityForResult.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivityForResult(intent, requestCode);
    }
}
