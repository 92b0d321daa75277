/*
 * Keeps the floating picture-in-picture window of the VM display, either as one overlay window
 * above all apps when the overlay permission is granted, or as one window per activity bound to
 * that activity's window token. showPip picks the mode and then adds or updates the window. The
 * resize, offset and ball/pinned methods rewrite the current window's LayoutParams and copy its
 * rectangle into pinnedBounds, which PipController uses to save ratios and compute new bounds.
 * removePipWindows tears every window down and tells the controller. EventBus events for shutdown,
 * VM configuration and resolution drive window removal, orientation changes and ratio updates, and
 * each dialog picks an overlay or activity window to match the active mode.
 */
package com.elnenex.sandbox.pip;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.blankj.utilcode.util.SizeUtils;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.ad.AdManagerEx;
import com.elnenex.sandbox.ad.AdResultCallback;
import com.elnenex.sandbox.analytics.AnalyticsManager;
import com.elnenex.sandbox.app.AppConfig;
import com.elnenex.sandbox.app.X8Application;
import com.elnenex.sandbox.ui.VMHostActivity;
import com.elnenex.sandbox.user.PretiumManager;
import com.elnenex.sandbox.util.DeviceUtil;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.util.ToastUtils;
import com.elnenex.sandbox.vm.VMEngine;
import com.elnenex.sandbox.vm.message.ConfigHolder;
import com.elnenex.sandbox.vm.message.ResolutionChanged;
import com.elnenex.sandbox.vm.message.ShutdownResult;
import com.elnenex.sandbox.widget.X8Dialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PipWindowManager {

    private static final String TAG = "PipEnv";

    /**
     * Used both for the overlay window and for the activity-bound windows; the same instance adds,
     * updates and removes them all.
     */
    private WindowManager windowManager;
    /**
     * Set only through setStackVisible and cleared by removePipWindows; isStackVisible reads it
     * back.
     */
    private boolean stackVisible;
    private Context context;
    TouchListener touchListener;
    /**
     * The single overlay window. Non-null means overlay mode, and the dialog helpers test it to
     * pick the manager's context and an overlay window type instead of the front activity.
     */
    private PipWindowView globalView;
    /**
     * True only between the user confirming shutdown in showShutdownDialog and the next
     * ShutdownResult, so onShutdownEvent can tell a shutdown it started from any other.
     */
    private boolean shutdownPending;
    /**
     * Orientation used to choose the aspect ratio and passed to each window; only applyOrientation
     * changes it.
     */
    private boolean landscape;
    private PipController ballController;
    /**
     * Kept so onShutdownEvent can dismiss the progress dialog that was shown when the shutdown
     * began.
     */
    private ProgressDialog loadingDialog;
    /**
     * Activity-mode windows, one per activity. The weak keys let a destroyed activity be
     * collected, and showPip also prunes finishing or destroyed entries itself.
     */
    private WeakHashMap<Activity, PipWindowView> activityViews = new WeakHashMap<>();
    /**
     * Screen rectangle of the current window. Every method that moves or resizes the window writes
     * it, removePipWindows empties it, and orientation and display changes start their
     * recomputation from it.
     */
    private Rect pinnedBounds = new Rect();

    public PipWindowManager(Context context) {
        this.context = context;
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        ballController = new PipController(this.context);
        EventBus.getDefault().register(this);
    }

    public interface TouchListener {
        public boolean dispatchTouch(MotionEvent event);
    }
    
    public interface PipStateListener {
        public void onDismissChanged(boolean showDismissBtn, int dismissBtnHeight);

        public void onDockChanged(boolean showDockBtn, int dockBtnHeight);

        public void onGone();

        public void onReady();

        public void onBoundsChanged(Rect movableBounds, Rect windowBounds, Rect lastBounds,
                boolean immediate, boolean fadeIn);
    };

    /**
     * Shows a non-cancelable, indeterminate progress dialog. In overlay mode it uses the manager's
     * context, since there may be no activity in front; otherwise it uses the front activity. With
     * neither, it returns without showing anything and leaves loadingDialog as it was.
     */
    private void showLoadingDialog() {
        Context dialogContext = null;
        if (globalView != null) {
            dialogContext = context;
        } else {
            dialogContext = X8Application.getInstance().getCurrentActivity();
        }

        if (dialogContext == null) {
            Log.e(TAG, "[showLoadingDlg] no context, abort");
            return;
        }

        loadingDialog = new ProgressDialog(dialogContext);
        loadingDialog.setTitle("");
        loadingDialog.setMessage(context.getString(R.string.dialog_msg_op_pending));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);

        int dialogType;
        if (globalView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialogType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                dialogType = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            dialogType = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        // The window type must fit the context: a non-activity context can only show a dialog as
        // an overlay type, while an activity context uses a plain application window.
        loadingDialog.getWindow().setType(dialogType);

        // show can throw, for example when the activity's window is already gone; the error is
        // swallowed and the dialog simply stays hidden.
        try {
            loadingDialog.show();
        } catch (Throwable t) {
            // Ignore
        }
    }

    /**
     * Shows the message, then after 2000 ms relaunches the app through its launch intent and kills
     * this process. The relaunch and kill are scheduled whether or not the dialog could be shown.
     */
    private void showRestartDialog(String msg) {
        Context dialogContext = null;
        if (globalView != null) {
            dialogContext = context;
        } else {
            dialogContext = X8Application.getInstance().getCurrentActivity();
        }

        // With no activity, as when the overlay was removed on the shutdown, the dialog goes over
        // other apps; the relaunch below is scheduled either way.
        if (dialogContext == null) {
            dialogContext = context;
        }

        final X8Dialog dialog = new X8Dialog(dialogContext);
        dialog.setTitle(R.string.dialog_title_restart);
        dialog.setMessage(msg);

        dialog.setCancelable(false);

        int dialogType;
        // The type follows the context actually chosen, not globalView, because the fallback above
        // can use the manager's context even when no overlay window exists.
        if (dialogContext == context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialogType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                dialogType = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            dialogType = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        dialog.getWindow().setType(dialogType);

        try {
            dialog.show();
        } catch (Throwable t) {
            // Ignore
        }

        // Relaunch the app after a short delay, then kill the current process
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Exit preparation runs before the relaunch intent is sent. killApp is reached
                // even if building or sending the intent throws, since the catch only prints the
                // error.
                MiscHelper.prepareExit(context);

                try {
                    Intent intent = context.getPackageManager()
                            .getLaunchIntentForPackage(context.getPackageName());
                    // FLAG_ONE_SHOT makes the PendingIntent usable only once; from Android 12 it
                    // must say whether it is mutable, else getActivity throws.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    pendingIntent.send();
                } catch (Throwable t) {
                    t.printStackTrace();
            }
            
                killApp();
            }
        }, 2000);
    }

    /**
     * Asks the user to upgrade. atype "100" selects the lifetime message and any other value the
     * regular one, and scene is forwarded as from_source. Cancel only dismisses the dialog. The
     * upgrade button starts a payment activity in a separate package by explicit component, and
     * dismisses whether or not that start throws.
     */
    private void showVipCheckDialog(String atype, String scene) {
        final Context dialogContext;
        if (globalView != null) {
            dialogContext = context;
        } else {
            dialogContext = X8Application.getInstance().getCurrentActivity();
        }

        if (dialogContext == null) {
            Log.e(TAG, "[showVipCheckConfirmDialog] no context, abort");
            return;
        }

        final X8Dialog dialog = new X8Dialog(dialogContext);
        dialog.setTitle(R.string.dialog_button_upgrade_vip);
        if ("100".equals(atype)) {
            dialog.setMessage(dialogContext.getString(R.string.dialog_msg_need_life_vip2, dialogContext.getString(R.string.pip_ball_name)));
        } else {
            dialog.setMessage(dialogContext.getString(R.string.dialog_msg_need_vip2, dialogContext.getString(R.string.pip_ball_name)));
        }

        dialog.setLeftButton(R.string.dialog_button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.dialog_button_upgrade_vip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.prirerix",
                            "com.elnenex.sandbox.ui.NoAdPayActivity"));
                    intent.putExtra("from_pkg", dialogContext.getPackageName());
                    intent.putExtra("from_source", scene);
                    // REORDER_TO_FRONT with SINGLE_TOP brings an existing instance forward instead
                    // of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    MiscHelper.startActivity(dialogContext, intent);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);

        int dialogType;
        if (globalView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialogType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                dialogType = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            dialogType = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        dialog.getWindow().setType(dialogType);

        try {
            dialog.show();
        } catch (Throwable t) {
            // Ignore
        }
    }

    /**
     * Starts the host activity in a fresh task. NEW_TASK is required when starting from a
     * non-activity context, and CLEAR_TASK drops activities already in that task.
     */
    private void launchVMHost() {
        Intent it = new Intent(context, VMHostActivity.class);
        it.putExtra("launch_app", false);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MiscHelper.startActivity(context, it);
    }

    /**
     * Recomputes the aspect ratio from the VM display size for the current orientation and hands
     * it to the controller; no window is resized here. For a 1080 by 1920 display, portrait gives
     * 1080/1920 = 0.5625 and landscape gives 1920/1080 ≈ 1.78, and the 1.0f factor prevents
     * integer division from yielding 0 or 1.
     */
    private void updateResolution() {
        VMEngine.DisplaySize size = VMEngine.getInstance().getDisplaySize(true);
        if (landscape) {
            float ratio = size.height * 1.0f / size.width;
            ballController.setAspectRatio(ratio);
        } else {
            float ratio = size.width * 1.0f / size.height;
            ballController.setAspectRatio(ratio);
        }
    }

    /**
     * Places a window at bnds in absolute screen coordinates, with LEFT|TOP gravity so x and y are
     * offsets from the top-left corner. A null token gives an overlay window above all apps. An
     * activity token gives an application window tied to that activity.
     */
    private LayoutParams createLayoutParams(IBinder token, Rect bnds) {
        LayoutParams lp = new LayoutParams();
        if (token == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                lp.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                lp.type = LayoutParams.TYPE_PHONE;
            }
        } else {
            lp.type = LayoutParams.TYPE_APPLICATION;
        }
        lp.token = token;
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // NOT_FOCUSABLE leaves key input with the app below, and NOT_TOUCH_MODAL passes touches
        // outside the window to windows behind it. WATCH_OUTSIDE_TOUCH still reports those touches
        // as ACTION_OUTSIDE, and LAYOUT_NO_LIMITS lets the window extend past the screen edges.
        lp.flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_NOT_FOCUSABLE;
        if (!DeviceUtil.isFullscreenUnsupported()) {
            lp.flags |= LayoutParams.FLAG_FULLSCREEN;
        }
        lp.x = bnds.left;
        lp.y = bnds.top;
        lp.width = bnds.width();
        lp.height = bnds.height();
        return lp;
    }

    /**
     * The field is not cleared, so a later call dismisses the same dialog again.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Removes the overlay window and every activity window, then resets the shared state. Each
     * view is hidden first, and removal is tried only while it is attached; a failure is logged
     * and the view is dropped anyway. With no windows at all it returns at once and makes no
     * controller calls.
     */
    private void removePipWindows(boolean restoreDefRatio) {
        if (globalView == null && activityViews.isEmpty()) {
            return;
        }

        if (globalView != null) {
            globalView.setVisibility(View.INVISIBLE);
            try {
                if (globalView.getParent() != null) {
                    Log.d(TAG, "[dismissPip] remove global window");
                    windowManager.removeView(globalView);
                } else {
                    Log.d(TAG, "[dismissPip] skip global window");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                Log.e(TAG, "[dismissPip] remove global window failed: " + t.getMessage());
            }
            globalView = null;
        }

        if (!activityViews.isEmpty()) {
            Collection<PipWindowView> views = activityViews.values();
            Iterator<PipWindowView> it = views.iterator();
            while (it.hasNext()) {
                PipWindowView v = it.next();
                v.setVisibility(View.INVISIBLE);
                try {
                    if (v.getParent() != null) {
                        Log.d(TAG, "[dismissPip] remove activity window");
                        windowManager.removeView(v);
                    } else {
                        Log.d(TAG, "[dismissPip] skip activity window");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e(TAG, "[dismissPip] remove activity window failed: " + t.getMessage());
                }
            }
            activityViews.clear();
        }

        // Must run before pinnedBounds is emptied. With false, the ratio of the last bounds is
        // saved for the next showPip; with true, the controller returns to its default ratio.
        if (restoreDefRatio) {
            ballController.resetSavedRatio();
        } else {
            ballController.saveRatio(pinnedBounds);
        }
        pinnedBounds.setEmpty();
        stackVisible = false;
        // Sent last, after the windows, bounds and stackVisible are all cleared.
        ballController.notifyGone();
    }

    /**
     * The overlay view takes priority. Otherwise it returns the window of the activity now in
     * front, or null when there is no such activity or it has no window.
     */
    private PipWindowView getCurrentPipView() {
        if (globalView != null) {
            return globalView;
        }

        Activity a = X8Application.getInstance().getCurrentActivity();
        if (a == null) {
            return null;
        }

        return activityViews.get(a);
    }

    private Rect computeBounds(boolean isBallMode) {
        Rect ret = ballController.getSavedBounds();
        if (ballController.getSavedRatio() == -1.0f) {
            ret.offset(0, 0 * SizeUtils.dp2px(20.0F));
        }

        return ret;
    }

    /**
     * Posting the kill lets the current main-thread task finish before the process ends.
     */
    private void killApp() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Process.killProcess(Process.myPid());
            }
        });
    }

    /**
     * Expands the ball into the pinned window at destBounds, using view mode 2 with controller
     * ball mode off. Does nothing when the current view is missing or detached, since
     * updateViewLayout needs an attached view. The mode and bounds are changed before the update,
     * so they stay changed even if it throws.
     */
    public void openPinnedStackFromBall(Rect destBounds) {
        Log.d(TAG, "[openPinnedStackFromBall] pinnedBounds = " + destBounds);

        PipWindowView v = getCurrentPipView();
        if (v == null || v.getParent() == null) {
            Log.e(TAG, "[openPinnedStackFromBall] no view");
            return;
        }

        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        lp.x = destBounds.left;
        lp.y = destBounds.top;
        lp.width = destBounds.width();
        lp.height = destBounds.height();
        pinnedBounds.set(destBounds);
        v.setViewMode(2);
        ballController.setBallMode(false);

        try {
            windowManager.updateViewLayout(v, lp);
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, "[openPinnedStackFromBall] update failed: " + t.getMessage());
        }
    }

    /**
     * Passes true, so the saved ratio goes back to the default, unlike dismissPipWithoutAnimation,
     * which keeps it.
     */
    public void removeStacksInWindowingModes() {
        Log.d(TAG, "[removeStacksInWindowingModes]");
        removePipWindows(true);
    }

    public void resizePinnedStack(Rect pinnedBounds) {
        Log.d(TAG, "[resizePinnedStack] pinnedBounds = " + pinnedBounds);

        PipWindowView v = getCurrentPipView();
        if (v == null || v.getParent() == null) {
            Log.e(TAG, "[resizePinnedStack] no view");
            return;
        }

        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        lp.x = pinnedBounds.left;
        lp.y = pinnedBounds.top;
        lp.width = pinnedBounds.width();
        lp.height = pinnedBounds.height();
        // The parameter shadows the field, so this.pinnedBounds is the stored rectangle; set
        // copies the four values and does not keep the caller's Rect.
        this.pinnedBounds.set(pinnedBounds);

        try {
            windowManager.updateViewLayout(v, lp);
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, "[resizePinnedStack] update failed: " + t.getMessage());
        }
    }

    /**
     * Moves and resizes the current window to destBounds and records them in pinnedBounds; a
     * missing or detached view leaves everything unchanged.
     */
    public void resizeStack(Rect destBounds, boolean immediately, boolean snapToEdge, boolean animate,
            int duration) {
        Log.d(TAG, "[resizeStack] destBounds = " + destBounds);

        PipWindowView v = getCurrentPipView();
        if (v == null || v.getParent() == null) {
            Log.e(TAG, "[resizeStack] no view");
            return;
        }

        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        lp.x = destBounds.left;
        lp.y = destBounds.top;
        lp.width = destBounds.width();
        lp.height = destBounds.height();
        pinnedBounds.set(destBounds);

        try {
            windowManager.updateViewLayout(v, lp);
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, "[resizeStack] update failed: " + t.getMessage());
        }
    }

    public void setTouchListener(TouchListener l) {
        this.touchListener = l;
    }

    public void setStackVisible(boolean visible) {
        this.stackVisible = visible;
    }

    /**
     * The ball preference lives in the controller; isBallVisible reads it back, and showPip uses
     * it to pick the view mode.
     */
    public void setBallState(boolean ball) {
        ballController.setDefaultBall(ball);
    }

    public void savePipSize(int width, int height) {
        ballController.savePipSize(width, height);
    }

    /**
     * Recomputes the bounds for the new orientation from pinnedBounds, which the controller fits
     * to the ratio in outBnds. With a view the user is not touching, they are applied through
     * resizeStack. With no view they are only stored. During interaction nothing is moved or
     * stored, though the view still gets the new orientation.
     */
    public void applyOrientation(boolean newLandscape) {
        landscape = newLandscape;

        VMEngine vm = VMEngine.getInstance();
        VMEngine.DisplaySize size = vm.getDisplaySize(true);
        float ratio = 0;
        if (landscape) {
            ratio = size.height * 1.0f / size.width;
        } else {
            ratio = size.width * 1.0f / size.height;
        }

        PipWindowView v = getCurrentPipView();
        Rect expectedBnds = new Rect(pinnedBounds);
        Rect outBnds = new Rect();
        // Ball mode counts only when a view exists; with no view the controller is told false.
        ballController.resizeTo(expectedBnds, ratio, v != null && v.isBallMode(), outBnds);

        if (v != null) {
            v.setLandscape(landscape);
            if (!v.isInteracting()) {
                resizeStack(new Rect(outBnds), false, true, true, 0);
            }
        } else {
            pinnedBounds.set(outBnds);
        }
    }

    /**
     * With no current view the intent is dropped.
     */
    public void deliverIntent(Intent intent) {
        PipWindowView v = getCurrentPipView();
        if (v == null) {
            return;
        }

        v.handleIntent(intent);
    }

    /**
     * Shows the window in the mode allowed by the overlay permission, reusing an existing window
     * by updating its layout or adding a new one. Each path first removes windows of the other
     * mode, so overlay and activity windows do not coexist. notifyReady is sent only in ball mode,
     * after the window has been placed.
     */
    public void showPip() {
        boolean ballMode = isBallVisible();
        ballController.setBallMode(ballMode);
        boolean usingOverlay = false;
        try {
            // A failing permission check counts as no permission and leads to the activity-window
            // path.
            usingOverlay = PermissionUtils.checkPermission(context);
        } catch (Throwable t) {
        }

        if (usingOverlay) {
            Rect bnds = computeBounds(ballMode);
            // Recorded before any window is added, so pinnedBounds holds the target rectangle even
            // if the add fails.
            pinnedBounds.set(bnds);
            if (!activityViews.isEmpty()) {
                Collection<PipWindowView> views = activityViews.values();
                Iterator<PipWindowView> it = views.iterator();
                while (it.hasNext()) {
                    PipWindowView v = it.next();
                    try {
                        if (v.getParent() != null) {
                            Log.d(TAG, "[showPip] remove last activity window");
                            windowManager.removeView(v);
                        } else {
                            Log.d(TAG, "[showPip] skip last activity window");
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Log.e(TAG, "[showPip] remove last activity window failed: " + t.getMessage());
                    }
                }
                activityViews.clear();
            }

            if (globalView != null) {
                LayoutParams lp = createLayoutParams(null, bnds);
                try {
                    Log.d(TAG, "[showPip] update global window");
                    windowManager.updateViewLayout(globalView, lp);
                    // Mode 1 is the ball and 2 the pinned window, matching closePinnedStackToBall
                    // and openPinnedStackFromBall.
                    globalView.setViewMode(ballMode ? 1 : 2);
                    globalView.setLandscape(landscape);
                    globalView.refreshView();
                    ballController.setBallMode(ballMode);
                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e(TAG, "[showPip] update global window failed: " + t.getMessage());
                }
            } else {
                ballController.refreshState();
                globalView = new PipWindowView(context, this);
                LayoutParams lp = createLayoutParams(null, bnds);
                try {
                    Log.d(TAG, "[showPip] add global window");
                    windowManager.addView(globalView, lp);
                    globalView.setViewMode(ballMode ? 1 : 2);
                    globalView.setLandscape(landscape);
                    globalView.refreshView();
                    ballController.setBallMode(ballMode);
                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e(TAG, "[showPip] add global window failed: " + t.getMessage());
                }
            }

            if (ballMode) {
                ballController.notifyReady();
            }
        } else {
            final Rect outBnds = computeBounds(ballMode);
            pinnedBounds.set(outBnds);

            if (globalView != null) {
                try {
                    if (globalView.getParent() != null) {
                        Log.d(TAG, "[showPip] remove last global window");
                        windowManager.removeView(globalView);
                    } else {
                        Log.d(TAG, "[showPip] skip last global window");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e(TAG, "[showPip] remove last global window failed: " + t.getMessage());
                }
                globalView = null;
            }

            // Only windows of finishing or destroyed activities are removed, and windows of other
            // live activities remain. Entries leave the map after the loop, because removing
            // through the map while iterating its key set would throw
            // ConcurrentModificationException.
            if (!activityViews.isEmpty()) {
                List<Activity> removed = new ArrayList<>();
                Collection<Activity> activities = activityViews.keySet();
                Iterator<Activity> it = activities.iterator();
                while (it.hasNext()) {
                    Activity a2 = it.next();
                    if (a2.isFinishing() || a2.isDestroyed()) {
                        removed.add(a2);
                        try {
                            PipWindowView v = activityViews.get(a2);
                            if (v.getParent() != null) {
                                Log.d(TAG, "[showPip] remove last activity window");
                                windowManager.removeView(v);
                            } else {
                                Log.d(TAG, "[showPip] skip last activity window");
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            Log.e(TAG, "[showPip] remove last activity window failed: " + t.getMessage());
                        }
                    }
                }
                for (Activity a2 : removed) {
                    activityViews.remove(a2);
                }
            }

            Activity a = X8Application.getInstance().getCurrentActivity();
            if (a == null || a.isFinishing() || a.isDestroyed()) {
                Log.e(TAG, "[showPip] bad activity, abort");
                return;
            }

            final Activity current = a;
            // A one-element array lets the anonymous classes below share and update the token,
            // which is null until the activity window is attached.
            final IBinder[] tokens = new IBinder[] { a.getWindow().getAttributes().token };
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Reuses the window already bound to this activity, or adds a new one. The map
                    // entry is made only after addView succeeds.
                    PipWindowView v = activityViews.get(current);
                    if (v != null) {
                        LayoutParams lp = createLayoutParams(tokens[0], outBnds);
                        try {
                            Log.d(TAG, "[showPip] update activity window");
                            windowManager.updateViewLayout(v, lp);
                            v.setViewMode(ballMode ? 1 : 2);
                            v.setLandscape(landscape);
                            v.refreshView();
                            ballController.setBallMode(ballMode);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            Log.e(TAG, "[showPip] update activity window failed: " + t.getMessage());
                        }
                    } else {
                        v = new PipWindowView(context, PipWindowManager.this);
                        LayoutParams lp = createLayoutParams(tokens[0], outBnds);
                        try {
                            Log.d(TAG, "[showPip] add activity window");
                            windowManager.addView(v, lp);
                            activityViews.put(current, v);
                            v.setViewMode(ballMode ? 1 : 2);
                            v.setLandscape(landscape);
                            v.refreshView();
                            ballController.setBallMode(ballMode);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            Log.e(TAG, "[showPip] add activity window failed: " + t.getMessage());
                        }

                    }

                    if (ballMode) {
                        ballController.notifyReady();
                    }
                }
            };

            if (tokens[0] != null) {
                Log.d(TAG, "[showPip] activity ready, now");
                runnable.run();
            } else {
                // The window token is not available yet; wait until the decor view is attached
                Log.d(TAG, "[showPip] activity not ready, delay");
                View decorView = a.getWindow().getDecorView();
                decorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // The listener removes itself on the first attach, so each showPip call
                        // adds or updates the window at most once this way.
                        v.removeOnAttachStateChangeListener(this);
                        if (current == null || current.isFinishing() || current.isDestroyed()) {
                            Log.e(TAG, "[showPip] activity attached but bad, abort");
                            return;
                        }

                        Log.d(TAG, "[showPip] activity attached, now");
                        tokens[0] = current.getWindow().getAttributes().token;
                        // If the token is still null after attachment, nothing is shown.
                        if (tokens[0] != null) {
                            runnable.run();
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        Log.d(TAG, "[showPip] onViewDetachedFromWindow");
                    }

                });
            }
        }
    }

    /**
     * Asks for confirmation. On confirm it shows the progress dialog, sets shutdownPending,
     * removes the windows while keeping the ratio, prepares the application, and asks the VM to
     * shut down. shutdownPending must already be true when the ShutdownResult arrives, or
     * onShutdownEvent stops after removing the windows.
     */
    public void showShutdownDialog() {
        Context dialogContext = null;
        if (globalView != null) {
            dialogContext = context;
        } else {
            dialogContext = X8Application.getInstance().getCurrentActivity();
        }

        if (dialogContext == null) {
            Log.e(TAG, "[showShutdownConfirmDlg] no context, abort");
            return;
        }

        final X8Dialog dialog = new X8Dialog(dialogContext);
        dialog.setTitle(R.string.dialog_title_shutdown_sandbox);
        dialog.setMessage(R.string.dialog_msg_shutdown_sandbox);

        dialog.setLeftButton(R.string.dialog_button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.dialog_button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called while globalView is still set, so in overlay mode the progress dialog
                // gets the overlay context and type; after removal it would need a front activity
                // instead.
                showLoadingDialog();
                shutdownPending = true;
                dismissPipWithoutAnimation();
                X8Application.getInstance().prepareShutdown();
                VMEngine.getInstance().shutdown(false);
                dialog.dismiss();
            }
        });

        int dialogType;
        if (globalView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialogType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                dialogType = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            dialogType = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
        dialog.getWindow().setType(dialogType);

        try {
            dialog.show();
        } catch (Throwable t) {
            // Ignore
        }
    }

    /**
     * Turning the ball off always proceeds. Turning it on for a non-premium user either shows the
     * upgrade dialog, when VIP is enabled, after tracking the source, or goes through the ad
     * manager. If onCommonUserOp returns false the toggle runs at once; otherwise the callback
     * decides, showing a tip for results 0, 2 or 5 and toggling on any other result.
     */
    public void toggleBall() {
        final boolean ballMode = isBallVisible();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setBallState(!ballMode);
                if (!ballMode) {
                    ToastUtils.showResToast(context, R.string.pip_ball_on_tips, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.showResToast(context, R.string.pip_ball_off_tips, Toast.LENGTH_SHORT);
                }
            }
        };
        if (!ballMode && !PretiumManager.getInstance().isActive()) {
            if (AppConfig.getInstance().isVipEnabled()) {
                Map<String, String> map = new HashMap<>();
                map.put("from", "PIP/Ball");
                AnalyticsManager.getInstance().track("vip_guide_from", map);
                // Here the toggle never runs; "10" gives the regular upgrade message.
                showVipCheckDialog("10", "PIP/Ball");
            } else if (!AdManagerEx.getInstance().onCommonUserOp("pip_def_ball", new AdResultCallback() {
                @Override
                public void onAdPlayStart() {
                }

                @Override
                public void onAdPlayResult(int result) {
                    if (result == 2 || result == 0 || result == 5) {
                        ToastUtils.showResToast(context, R.string.please_watch_ads_tips, Toast.LENGTH_SHORT);
                    } else {
                        runnable.run();
                    }
                }
            })) {
                runnable.run();
            }
        } else {
            runnable.run();
        }
    }

    public void toggleOrientation() {
        applyOrientation(!landscape);
    }

    /**
     * Shrinks the pinned window into the ball at destBounds, using view mode 1 with controller
     * ball mode on. A missing or detached view makes it return without changes.
     */
    public void closePinnedStackToBall(Rect destBounds) {
        Log.d(TAG, "[closePinnedStackToBall] ballBounds = " + destBounds);

        PipWindowView v = getCurrentPipView();
        if (v == null || v.getParent() == null) {
            Log.e(TAG, "[closePinnedStackToBall] no view");
            return;
        }

        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        lp.x = destBounds.left;
        lp.y = destBounds.top;
        lp.width = destBounds.width();
        lp.height = destBounds.height();
        pinnedBounds.set(destBounds);
        v.setViewMode(1);
        ballController.setBallMode(true);

        try {
            windowManager.updateViewLayout(v, lp);
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, "[closePinnedStackToBall] update failed: " + t.getMessage());
        }
    }

    /**
     * With no current view this does nothing.
     */
    public void pausePip() {
        PipWindowView v = getCurrentPipView();
        if (v == null) {
            return;
        }

        v.pause();
    }

    /**
     * Passes false, so the ratio of the current bounds is saved for the next showPip.
     */
    public void dismissPipWithoutAnimation() {
        removePipWindows(false);
    }

    /**
     * Windows are removed on every shutdown event. The rest runs only when this manager started
     * the shutdown. event.succeeded true leads to exit; false offers a restart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShutdownEvent(ShutdownResult event) {
        // Runs even for shutdowns started elsewhere and resets the saved ratio to the default.
        removePipWindows(true);
        if (!shutdownPending) {
            return;
        }

        // Cleared first so that a later ShutdownResult is not treated as the answer to this
        // request.
        shutdownPending = false;
        dismissLoadingDialog();

        if (event.succeeded) {
            ToastUtils.showResToast(context, R.string.sandbox_shutdown_succeed, Toast.LENGTH_SHORT);
            MiscHelper.prepareExit(context);
            killApp();
        } else {
            showRestartDialog(context.getString(R.string.sandbox_shutdown_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVMConfigurationChangeEvent(ConfigHolder holder) {
        // Only landscape and portrait change anything; any other value, such as undefined, leaves
        // the orientation as it is.
        int orientation = holder.configuration.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyOrientation(true);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyOrientation(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVMResolutionChangeEvent(ResolutionChanged event) {
        // Only the ratio is updated; current windows keep their size until the next resize or
        // orientation change.
        updateResolution();
    }
    
    /**
     * Both arguments are only logged. The windows are removed at once, keeping the saved ratio,
     * and then the host activity is started in a new task.
     */
    public void dismissPipAnimated(boolean animate, int animationDuration) {
        Log.d(TAG, "[dismissPip] animate = " + animate + ", animationDuration = " + animationDuration);
        removePipWindows(false);
        launchVMHost();
    }

    public Rect getPinnedBounds() {
        // Returns the field itself, so a caller who changes the Rect changes the stored bounds.
        return pinnedBounds;
    }
    
    public PipController getBallController() {
        return ballController;
    }
    
    public boolean isStackVisible() {
        return stackVisible;
    }
    
    /**
     * Reports the ball preference held by the controller, not whether a ball window is currently
     * on screen.
     */
    public boolean isBallVisible() {
        return ballController.isDefaultBall();
    }

    public boolean hasPipWindows() {
        return (globalView != null || !activityViews.isEmpty());
    }

    /**
     * Shifts the current window by the given offsets while keeping its size; compareBounds and
     * animDuration are only logged.
     */
    public void offsetPinnedStackBounds(Rect compareBounds, int xOffset, int yOffset, int animDuration) {
        Log.d(TAG, "[offsetPinnedStackBounds] compareBounds = " + compareBounds + ", xOffset = " + xOffset + ", yOffset = " + yOffset);

        PipWindowView v = getCurrentPipView();
        if (v == null || v.getParent() == null) {
            Log.e(TAG, "[offsetPinnedStackBounds] no view");
            return;
        }

        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        lp.x += xOffset;
        lp.y += yOffset;
        // For lp at x 100, y 200, width 300, height 400 and offsets 10 and -20, the bounds become
        // left 110, top 180, right 410, bottom 580.
        pinnedBounds.set(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);

        try {
            windowManager.updateViewLayout(v, lp);
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, "[offsetPinnedStackBounds] update failed: " + t.getMessage());
        }
    }

    /**
     * Nothing changes unless onDisplayChanged returns true.
     */
    public void refreshPinnedBounds() {
        // The controller works on a copy, so pinnedBounds changes only through resizeStack or the
        // set below.
        Rect destBnds = new Rect(pinnedBounds);
        Rect outBnds = new Rect();
        PipWindowView v = getCurrentPipView();
        if (ballController.onDisplayChanged(destBnds, v != null && v.isBallMode(), outBnds)) {
            if (v != null) {
                resizeStack(new Rect(outBnds), false, true, true, 0);
            } else {
                pinnedBounds.set(outBnds);
            }
        }
    }
}
