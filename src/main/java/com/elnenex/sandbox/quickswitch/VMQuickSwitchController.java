/*
 * Shows a floating quick-switch bar over each started VMHostActivity, with ten numbered instance
 * icons plus a menu icon, and lets the user expand, collapse and launch from it. initialize
 * creates a process-wide singleton that registers lifecycle callbacks; these inflate and attach
 * the overlay on start and remove it on stop, and the panel's views are held in fields. Settings
 * live in one VMQuickSwitchConfig backed by SharedPreferences. Every change is broadcast under a
 * permission, and configReceiver copies in changes sent by other packages. Items are built on an
 * IO thread and rendered only if a panel is still attached.
 */
package com.elnenex.sandbox.quickswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.app.AppConfig;
import com.elnenex.sandbox.app.X8Application;
import com.elnenex.sandbox.ui.MultiInstanceSwitchActivity;
import com.elnenex.sandbox.ui.VMHostActivity;
import com.elnenex.sandbox.util.ActivityCallbacks;
import com.elnenex.sandbox.vm.VMEngine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VMQuickSwitchController {

    /**
     * Preference keys; panel_opened has none, so the open or closed state lives only in memory and
     * in broadcasts.
     */
    public static final String SHARED_PREFS_NAME = "vm_quick_switch_config";
    public static final String PREFS_ENABLED = "vm_quick_switch_enabled";
    public static final String PREFS_POSITION = "vm_quick_switch_position";
    public static final String PREFS_ONLY_SHOW_INSTALLED_VM = "vm_quick_switch_only_show_installed_vm";
    public static final String PREFS_AUTO_CLOSE_PANEL = "vm_quick_switch_auto_close_panel";
    // 签名级权限：只有同签名的实例应用能收发配置广播
    public static final String BROADCAST_PERMISSION = "com.elnenex.f1player.permission.VM_QUICK_SWITCH";

    private final SharedPreferences prefs;
    private final Context context;
    /**
     * Views of the currently attached panel; all are null between destroyPanel and the next
     * bindPanel, and the expand and collapse methods test startButton for that.
     */
    private View panelView;
    private Button startButton;
    private View divider;
    private Space space;
    private View scrollView;
    private LinearLayout contentLayout;
    private final VMQuickSwitchConfig config;
    /**
     * Pending fade runnable posted on panelView, kept so cancelFade, scheduleFade and destroyPanel
     * can remove it.
     */
    private Runnable hidePanelTask;

    /**
     * Assigned once by initialize; getInstance throws while it is null.
     */
    private static VMQuickSwitchController instance;

    /**
     * Both broadcastConfig and registerConfigReceiver use this, so sender and receiver always
     * agree; the format argument is constant, so the result never changes.
     */
    public static String getBroadcastAction() {
        return String.format("com.elnenex.%s.vm_quick_switch_config_changed", "f1player");
    }

    /**
     * Ties the overlay to VMHostActivity start and stop; lifecycle events for all other activities
     * are ignored.
     */
    private class MyActivityCallbacks extends ActivityCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
            if (!(activity instanceof VMHostActivity)) {
                return;
            }
            // Settings are read from config on every start, so changes from setters or received
            // broadcasts show the next time a host activity starts.
            if (getEnabled() && AppConfig.getInstance().isMultiVmEnabled()) {
                String position = getIconPosition();
                boolean onlyInstalledVM = getOnlyShowInstalledVm();
                boolean inPVMHost = VMEngine.getInstance().isInPVMHost();
                // inflatePanel returns null for an unknown position string, and then nothing is
                // attached.
                View panelView = inflatePanel(position);
                if (panelView != null) {
                    // bindPanel must store the views before refreshItems, whose later success step
                    // reads contentLayout. Because this runs before addOverlay, the panel has no
                    // window layout params yet, so the first expand or collapse cannot resize the
                    // window and it starts at the wrap-content size.
                    bindPanel(activity, panelView);
                    WindowManager.LayoutParams layoutParams = createLayoutParams(position, inPVMHost);
                    addOverlay(activity, panelView, layoutParams);
                    refreshItems(activity, position, onlyInstalledVM);
                }
            }
            else {
                // When disabled or multi-VM is off, any panel left from an earlier start is
                // removed.
                destroyPanel(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            super.onActivityStopped(activity);
            if (!(activity instanceof VMHostActivity)) {
                return;
            }
            // Pairs with the attach in onActivityStarted: removes the window, drops any pending
            // fade and clears every view field, while config.panel_opened is kept for the next
            // panel.
            destroyPanel(activity);
        }
    }

    private MyActivityCallbacks activityCallbacks = new MyActivityCallbacks();

    /**
     * Defaults when nothing is stored: enabled, bottom_left_horizontal, all instances shown, no
     * auto close. The given context is kept for inflating, broadcasting and receiver registration;
     * lifecycle callbacks are registered on X8Application.
     */
    private VMQuickSwitchController(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        config = new VMQuickSwitchConfig();
        config.enabled = prefs.getBoolean(PREFS_ENABLED, true);
        config.icon_position = prefs.getString(PREFS_POSITION, "bottom_left_horizontal");
        config.only_show_installed_vm = prefs.getBoolean(PREFS_ONLY_SHOW_INSTALLED_VM, false);
        config.auto_close_panel = prefs.getBoolean(PREFS_AUTO_CLOSE_PANEL, false);
        X8Application.getInstance().registerActivityLifecycleCallbacks(activityCallbacks);
        registerConfigReceiver();
    }

    /**
     * Replaces the content with one icon per item, then adds a menu icon that opens
     * MultiInstanceSwitchActivity in package com.prirerix, reordered to the front rather than
     * created again.
     */
    private void renderIcons(Activity activity, final LinearLayout contentLayout, List<VMQuickSwitchItem> items, String position) {
        contentLayout.removeAllViews();
        Context context = contentLayout.getContext();
        for (VMQuickSwitchItem item : items) {
            ImageView iconView = createIconView(activity, context, item);
            contentLayout.addView(iconView);
        }
        ImageView iconView = new ImageView(context);
        int iconSize = SizeUtils.dp2px(60);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(iconSize, iconSize);
        iconView.setLayoutParams(lp);
        iconView.setImageResource(R.drawable.ic_sysbar_menu);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.prirerix", MultiInstanceSwitchActivity.class.getName()));

                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
        });
        if (isVerticalPosition(position)) {
            iconView.setRotation(90);
        }
        // For bottom vertical and right horizontal bars, refreshItems has already reversed the
        // items, so the menu icon goes first to mirror the whole row.
        if (isBottomVertical(position) || isRightHorizontal(position)) {
            contentLayout.addView(iconView, 0);     // 反转的情况加到开头
        } else {
            contentLayout.addView(iconView);        // 结尾
        }
    }

    /**
     * Example: bottom_right_vertical gives true; top_right_vertical and bottom_right_horizontal
     * give false.
     */
    public static boolean isBottomVertical(String position) {
        return isBottomPosition(position) && isVerticalPosition(position);
    }

    public static boolean isRightHorizontal(String position) {
        return isRightPosition(position) && isHorizontalPosition(position);
    }

    /**
     * Caches the panel's child views, wires the toggle button and outside-touch handling, then
     * restores the remembered open state without broadcasting it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindPanel(Activity activity, View panelView) {
        panelView.setOnTouchListener((View v, MotionEvent event) -> {
                return onPanelTouch(activity, v, event);
        });
        startButton = panelView.findViewById(R.id.start_view);
        startButton.setOnClickListener((View v) -> {
                onStartClick(activity, v);
        });
        divider = panelView.findViewById(R.id.divider);
        divider.setBackgroundColor(Color.WHITE);
        space = panelView.findViewById(R.id.space);
        scrollView = panelView.findViewById(R.id.scroll_view);
        contentLayout = panelView.findViewById(R.id.content_view);
        this.panelView = panelView;

        if (config.panel_opened) {
            expandPanel(activity, false);
        } else {
            collapsePanel(activity, false);
        }
    }

    /**
     * Each icon is 60dp square and draws its item index in bold white over the image. The text is
     * centred horizontally with its baseline at iconSize - textSize/4: at density 2, 120 - 24/4 =
     * 114px.
     */
    private ImageView createIconView(Activity activity, Context context, final VMQuickSwitchItem item) {
        int paddingSize = SizeUtils.dp2px(8);
        int iconSize = SizeUtils.dp2px(60);
        int textSize = SizeUtils.dp2px(12);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setAntiAlias(true);

        ImageView iconView = new ImageView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                canvas.drawText(Integer.toString(item.index), iconSize / 2, iconSize - textSize / 4, textPaint);
            }
        };
        // Padding is 8dp left and right, 4dp top and 12dp bottom, which lifts the image and leaves
        // the lower strip for the drawn index.
        iconView.setPadding(paddingSize, paddingSize / 2, paddingSize, paddingSize + paddingSize / 2);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(iconSize, iconSize);
        iconView.setLayoutParams(lp);
        iconView.setImageDrawable(item.icon);
        //缩放类型(居中，不裁剪)
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Uninstalled items are drawn in greyscale with zero saturation but stay clickable;
        // launchItem decides what a click does.
        if (!item.installed) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            iconView.setColorFilter(filter);
        }
        iconView.setOnClickListener((View v) -> {
                launchItem(item, activity, context, v);
        });
        return iconView;
    }

    // 通过反射禁止 LayoutParams 的移动动画
    private static void disableMoveAnimation(WindowManager.LayoutParams params) {
        // Looks up privateFlags and PRIVATE_FLAG_NO_MOVE_ANIMATION by name and ORs the constant
        // into the params. Any reflection failure is swallowed and leaves the params unchanged.
        try {
            Class<?> clazz = Class.forName("android.view.WindowManager$LayoutParams");
            Field privateFlags = clazz.getField("privateFlags");
            Field PRIVATE_FLAG_NO_MOVE_ANIMATION = clazz.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION");
            int _privateFlags = privateFlags.getInt(params);
            int _noAnim = PRIVATE_FLAG_NO_MOVE_ANIMATION.getInt(params);
            _privateFlags = _privateFlags | _noAnim;
            privateFlags.setInt(params, _privateFlags);
        } catch (Exception ex){
        }
    }

    /**
     * Always yields ten items: index 0 is com.prirerix with label app_name, and 1 to 9 are
     * com.prirerix.s1 to s9 with app_name_s1 to app_name_s9. All share the ic_vm_ball drawable.
     * launchIntent is null when the package manager has no launch intent for the package. A
     * missing string resource makes getResourceId return 0, and then getString throws.
     */
    public List<VMQuickSwitchItem> buildItemList(Context context) {
        List<VMQuickSwitchItem> items = new ArrayList<>();
        for (int i = 0; i <= 9; i++) {
            String packageName = i != 0?("com.prirerix.s" + i):"com.prirerix";
            String appName = context.getString(getResourceId(context, i != 0? ("string/app_name_s"+i) : "string/app_name"));
            Drawable appIcon = AppCompatResources.getDrawable(context, getResourceId(context, "mipmap/ic_vm_ball"));
            boolean installed = AppUtils.isAppInstalled(packageName);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            VMQuickSwitchItem item = new VMQuickSwitchItem();
            item.packageName = packageName;
            item.label = appName;
            item.icon = appIcon;
            item.index = i;
            item.installed = installed;
            item.launchIntent = intent;
            items.add(item);
        }
        return items;
    }

    /**
     * The receiver is exported, but broadcasters must hold BROADCAST_PERMISSION. A registration
     * failure is only printed, which leaves this instance without cross-package config updates.
     */
    private void registerConfigReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(getBroadcastAction());
            ContextCompat.registerReceiver(context, configReceiver, filter, BROADCAST_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a "type/name" path in this package's resources; the result is 0 when the name does
     * not exist.
     */
    private int getResourceId(Context context, String path) {
        return context.getResources().getIdentifier(path, null, context.getPackageName());
    }

    /**
     * Unknown strings fall through default to false, i.e. they count as top. A null position
     * throws NullPointerException here and in the three switches below.
     */
    public static boolean isBottomPosition(String position) {
        switch (position) {
            case "bottom_left_horizontal":
            case "bottom_right_horizontal":
            case "bottom_left_vertical":
            case "bottom_right_vertical":
                return true;
            default:
            case "top_left_horizontal":
            case "top_right_horizontal":
            case "top_left_vertical":
            case "top_right_vertical":
                return false;
        }
    }

    /**
     * Unknown strings count as not vertical.
     */
    public static boolean isVerticalPosition(String position) {
        switch (position) {
            default:
            case "top_left_horizontal":
            case "bottom_left_horizontal":
            case "top_right_horizontal":
            case "bottom_right_horizontal":
                return false;
            case "bottom_left_vertical":
            case "bottom_right_vertical":
            case "top_left_vertical":
            case "top_right_vertical":
                return true;
        }
    }

    /**
     * Unknown strings count as left.
     */
    public static boolean isRightPosition(String position) {
        switch (position) {
            case "top_right_horizontal":
            case "bottom_right_horizontal":
            case "bottom_right_vertical":
            case "top_right_vertical":
                return true;
            default:
            case "bottom_left_horizontal":
            case "top_left_horizontal":
            case "bottom_left_vertical":
            case "top_left_vertical":
                return false;
        }
    }

    /**
     * Unknown strings also return false here, so an unrecognised position is neither vertical nor
     * horizontal.
     */
    public static boolean isHorizontalPosition(String position) {
        switch (position) {
            case "bottom_left_horizontal":
            case "top_left_horizontal":
            case "top_right_horizontal":
            case "bottom_right_horizontal":
                return true;
            default:
            case "bottom_left_vertical":
            case "bottom_right_vertical":
            case "top_left_vertical":
            case "top_right_vertical":
                return false;
        }
    }

    /**
     * Launches the item's intent if it has one. Otherwise it shows a short overlay whose button
     * opens MultiInstanceActivity in com.prirerix with from_source set and CLEAR_TOP. In both
     * cases the panel collapses afterwards when auto close is on.
     */
    private void launchItem(VMQuickSwitchItem item, Activity activity, Context context, View v) {
        if (item.launchIntent != null) {
            activity.startActivity(item.launchIntent);
        } else {
            showToast(activity, context.getString(R.string.not_installed_tips, item.label), context.getString(R.string.install_app), (View view) -> {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.prirerix", "com.elnenex.sandbox.ui.MultiInstanceActivity"));
                intent.putExtra("from_source", "vm_quick_switch_toast");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            });
        }
        if (config.auto_close_panel) {
            collapsePanel(activity, true);
        }
    }

    /**
     * ACTION_OUTSIDE arrives because createLayoutParams sets FLAG_WATCH_OUTSIDE_TOUCH. Returning
     * true consumes touches that reach the root view itself; touches on the child views go to
     * their own click handlers.
     */
    private boolean onPanelTouch(Activity activity, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) { // 点击外部区域时
            if (config.auto_close_panel) {
                collapsePanel(activity, true);
            }
        }
        return true;
    }

    private void onStartClick(Activity activity, View v) {
        togglePanel(activity);
    }

    // 当2.5秒没有被取消时调用
    private void fadeOutPanel() {
        // Dims the bar to 30% opacity; cancelFade restores it to 1.
        if (panelView != null) {
            panelView.setAlpha(0.3f);
        }
    }

    /**
     * Chooses the layout by the anchored edge: horizontal bars use the left or right layouts,
     * vertical bars the top or bottom ones. 0 means an unknown position.
     */
    private int getLayoutResId(String position) {
        switch (position) {
            case "top_left_horizontal":
            case "bottom_left_horizontal":
                return R.layout.vm_quick_switch_bar_left;
            case "bottom_right_vertical":
            case "bottom_left_vertical":
                return R.layout.vm_quick_switch_bar_bottom;
            case "top_right_vertical":
            case "top_left_vertical":
                return R.layout.vm_quick_switch_bar_top;
            case "bottom_right_horizontal":
            case "top_right_horizontal":
                return R.layout.vm_quick_switch_bar_right;
            default:
                return 0;
        }
    }

    /**
     * Anchors a wrap-content window at the corner from getGravity with zero offset. The window
     * never takes focus, and touches outside it pass to the activity while still being reported to
     * the panel as ACTION_OUTSIDE.
     */
    private WindowManager.LayoutParams createLayoutParams(String position, boolean inPVMHost) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.y = 0;       //相对于gravity所在的角的位置
        layoutParams.x = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int gravity = getGravity(position);
        layoutParams.gravity = gravity;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // When isInPVMHost is true, the window is positioned in whole-screen coordinates and may
        // extend past the screen edges.
        if (inPVMHost) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        disableMoveAnimation(layoutParams);   // 禁用移动动画
        return layoutParams;
    }

    public boolean getAutoClosePanel() {
        return config.auto_close_panel;
    }

    // 加载快捷切换栏视图
    private View inflatePanel(String position) {
        // 0 from getLayoutResId rejects unknown positions, so later calls to getGravity always get
        // a known value.
        int layoutResId = getLayoutResId(position);
        if (layoutResId == 0) {
            return null;
        }
        // Inflated with no parent, so the view has no layout params until it is added to the
        // window manager. The position tag is read back by scrollToEnd and updateLayoutSize.
        View panel = LayoutInflater.from(context).inflate(layoutResId, null, false);
        if (panel != null) {
            panel.setTag(position);
        }
        return panel;
    }

    /**
     * Example: bottom_right_vertical maps to BOTTOM | END; unknown positions give 0.
     */
    private int getGravity(String position) {
        switch (position) {
            case "top_left_horizontal":
            case "top_left_vertical":
                return Gravity.TOP | Gravity.START;
            case "bottom_left_horizontal":
            case "bottom_left_vertical":
                return Gravity.BOTTOM | Gravity.START;
            case "bottom_right_horizontal":
            case "bottom_right_vertical":
                return Gravity.BOTTOM | Gravity.END;
            case "top_right_horizontal":
            case "top_right_vertical":
                return Gravity.TOP | Gravity.END;
            default:
                return 0;
        }
    }

    /**
     * The view and position are captured before posting, so a destroyPanel before the post runs
     * cannot null them. The post waits for the newly shown list to lay out, then scrolls only
     * toward the anchored edge: bottom_right_horizontal with a HorizontalScrollView scrolls fully
     * right, while left or top anchors do not scroll.
     */
    private void scrollToEnd() {
        View scrollView = this.scrollView;
        String position = (String) this.panelView.getTag();
        scrollView.post(() -> {
            if (scrollView instanceof HorizontalScrollView && isRightPosition(position)) {
                ((HorizontalScrollView)scrollView).fullScroll(View.FOCUS_RIGHT);
            } else if (scrollView instanceof ScrollView && isBottomPosition(position)) {
                ((ScrollView) scrollView).fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    public static synchronized VMQuickSwitchController getInstance() {
        if (instance == null) {
            throw new RuntimeException("VMQuickSwitchController not initialized");
        }
        return instance;
    }

    /**
     * Must be called exactly once before getInstance; a second call throws.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new VMQuickSwitchController(context);
        } else {
            throw new RuntimeException("VMQuickSwitchController already initialized");
        }
    }

    // 移除快捷切换栏，以及菜单项
    private void destroyPanel(Activity activity) {
        if (panelView != null) {
            removeOverlay(activity, panelView);
            // Removes a pending fade so it cannot dim a detached view.
            panelView.removeCallbacks(hidePanelTask);
        }
        panelView = null;
        startButton = null;
        divider = null;
        space = null;
        scrollView = null;
        contentLayout = null;
    }

    /**
     * Window manager errors, such as a view that is not attached, are printed and ignored here and
     * in the two methods below, so callers always continue.
     */
    private void updateOverlay(Activity activity, View panelView, WindowManager.LayoutParams params) {
        try {
            activity.getWindowManager().updateViewLayout(panelView, params);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void removeOverlay(Activity activity, View panelView) {
        try {
            activity.getWindowManager().removeView(panelView);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void addOverlay(Activity activity, View panelView, WindowManager.LayoutParams params) {
        try {
            activity.getWindowManager().addView(panelView, params);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores full opacity only if a fade was pending; hidePanelTask is cleared either way.
     */
    private void cancelFade() {
        if (panelView != null && hidePanelTask != null) {
            panelView.removeCallbacks(hidePanelTask);
            panelView.setAlpha(1f);
        }
        hidePanelTask = null;
    }

    // 广播配置变更
    private void broadcastConfig() {
        // Sends the whole config with this package as sender. Only holders of BROADCAST_PERMISSION
        // receive it, and receivers skip messages from their own package.
        Intent intent = new Intent(getBroadcastAction());
        intent.putExtra("vm_quick_switch_config", config);
        intent.putExtra("sender", context.getPackageName());
        context.sendBroadcast(intent, BROADCAST_PERMISSION);
    }

    /**
     * startButton's tag is the open flag: 1 after expandPanel and null after collapsePanel.
     */
    private void togglePanel(Activity activity) {
        if (startButton == null) {
            return;
        }
        if (startButton.getTag() == null) {
            expandPanel(activity, true);
        } else {
            collapsePanel(activity, true);
        }
    }

    /**
     * Shows the list, points the arrow to collapse, stretches the window along the bar's axis,
     * scrolls to the anchored end and cancels any fade. changeNotify is false only when bindPanel
     * restores state, so restoring does not broadcast.
     */
    private void expandPanel(Activity activity, boolean changeNotify) {
        // 展开
        if (startButton == null) {
            return;
        }
        startButton.setTag(1);
        divider.setVisibility(View.VISIBLE);
        space.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        updateArrow(false);
        updateLayoutSize(activity, false);
        scrollToEnd();
        cancelFade();
        config.panel_opened = true;
        if (changeNotify) {
            broadcastConfig();
        }
    }

    /**
     * Restarts the 2500 ms countdown and replaces any pending task. panelView is non-null here
     * because collapsePanel returns early when startButton is null, and the two fields are set and
     * cleared together.
     */
    private void scheduleFade() {
        if (hidePanelTask != null) {
            panelView.removeCallbacks(hidePanelTask);
        }
        hidePanelTask = () -> {
                fadeOutPanel();
        };
        panelView.postDelayed(hidePanelTask, 2500);
    }

    // 更新展开箭头
    private void updateArrow(boolean collapsed) {
        if (startButton == null) {
            return;
        }
        if (collapsed) {
            startButton.setText("❯");
        } else {
            startButton.setText("❮");
        }
    }

    // 设置浮窗的宽和高
    private void updateLayoutSize(Activity activity, boolean collapsed) {
        // Only the bar's main axis changes: vertical bars set height, horizontal bars set width.
        // The value is MATCH_PARENT when expanded and WRAP_CONTENT when collapsed; for example,
        // expanding top_left_horizontal widens the window to full width. Returns before
        // addOverlay, while no window layout params exist.
        ViewGroup.LayoutParams lp = panelView.getLayoutParams();
        if (!(lp instanceof WindowManager.LayoutParams)) {
            return;
        }

        int size = collapsed ? ViewGroup.LayoutParams.WRAP_CONTENT
                : ViewGroup.LayoutParams.MATCH_PARENT;

        WindowManager.LayoutParams wlp = (WindowManager.LayoutParams)
                lp;
        String position = (String) panelView.getTag();
        if (isVerticalPosition(position)) {
            if (lp.height != size) {
                wlp.height = size;
            }
        } else {
            if (lp.width != size) {
                wlp.width = size;
            }
        }

        updateOverlay(activity, panelView, wlp);
    }

    // 折叠快捷切换栏
    private void collapsePanel(Activity activity, boolean changeNotify) {
        // Mirrors expandPanel, except that it starts the fade timer, so a collapsed bar dims after
        // 2.5 seconds unless it is expanded again.
        if (startButton == null) {
            return;
        }
        startButton.setTag(null);
        divider.setVisibility(View.GONE);
        space.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        updateArrow(true);
        updateLayoutSize(activity, true);
        scheduleFade();  // 当一段时间没被其他操作，则变透明
        config.panel_opened = false;
        if (changeNotify) {
            broadcastConfig();
        }
    }

    /**
     * 显示/隐藏快速切换栏
     * @param visible 是否显示
     */
    public void setEnabled(boolean visible) {
        // Each setter updates the shared config, saves the value asynchronously with apply and
        // broadcasts the full config. An attached panel is not rebuilt, so the change shows on the
        // next host activity start.
        config.enabled = visible;
        prefs.edit().putBoolean(PREFS_ENABLED, visible).apply();
        broadcastConfig();
    }

    public boolean getEnabled() {
        return config.enabled;
    }

    public void setOnlyShowInstalledVm(boolean onlyShowInstalledVm) {
        this.config.only_show_installed_vm = onlyShowInstalledVm;
        prefs.edit().putBoolean(PREFS_ONLY_SHOW_INSTALLED_VM, onlyShowInstalledVm).apply();
        broadcastConfig();
    }

    public boolean getOnlyShowInstalledVm() {
        return config.only_show_installed_vm;
    }

    /**
     * 设置快捷切换栏位置
     * @param position {"top_left_horizontal", "top_right_horizontal", "bottom_left_horizontal", "bottom_right_horizontal", "top_left_vertical", "top_right_vertical", "bottom_left_vertical", "bottom_right_vertical"}
     */
    public void setIconPosition(String position) {
        config.icon_position = position;
        prefs.edit().putString(PREFS_POSITION, position).apply();
        broadcastConfig();
    }

    public String getIconPosition() {
        return config.icon_position;
    }

    /**
     * 设置自动收起菜单
     */
    public void setAutoClosePanel(boolean autoClosePanel) {
        config.auto_close_panel = autoClosePanel;
        prefs.edit().putBoolean(PREFS_AUTO_CLOSE_PANEL, autoClosePanel).apply();
        broadcastConfig();
    }

    /**
     * Returns the live shared object, so changes made through it skip preferences and broadcasts.
     */
    public VMQuickSwitchConfig getConfig() {
        return config;
    }

    /**
     * Builds the items on an IO thread, reverses them for bottom vertical and right horizontal
     * bars, then drops uninstalled ones if asked. onSuccess reads contentLayout again because the
     * panel may have been destroyed meanwhile, and it renders only if a panel is attached.
     */
    private void refreshItems(Activity activity, String position, boolean onlyInstalledVM) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<List<VMQuickSwitchItem>>() {
            @Override
            public List<VMQuickSwitchItem> doInBackground() {
                Context context = X8Application.getInstance();
                List<VMQuickSwitchItem> items = buildItemList(context);
                if (isBottomVertical(position) || isRightHorizontal(position)) {
                    Collections.reverse(items);
                }
                if (onlyInstalledVM) {
                    CollectionUtils.filter(items, item -> item.installed);
                }
                return items;
            }

            @Override
            public void onSuccess(List<VMQuickSwitchItem> result) {
                LinearLayout contentView = VMQuickSwitchController.this.contentLayout;
                if (contentView != null)
                renderIcons(activity, contentView, result, position);
            }
        });
    }

    /**
     * Adds a centred, non-focusable overlay with the text and an optional button, hidden when
     * btnText is empty, and removes it after 2000 ms. A failed add is printed; a failed removal is
     * ignored.
     */
    private void showToast(Activity activity, String text, String btnText, View.OnClickListener onClickBtn) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_msg_with_action, null, false);
        TextView tv = view.findViewById(R.id.simple_toast_tv);
        tv.setText(text);
        Button btn = view.findViewById(R.id.simple_toast_btn);
        if (TextUtils.isEmpty(btnText)) {
            btn.setVisibility(View.GONE);
        }
        else {
            btn.setText(btnText);
            btn.setOnClickListener(onClickBtn);
        }
        try {
            final WindowManager windowManager = activity.getWindowManager();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.y = 0;
            params.x = 0;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.format = PixelFormat.TRANSLUCENT;
            VMQuickSwitchController.disableMoveAnimation(params);
            windowManager.addView(view, params);
            view.postDelayed(() -> {
                    try {
                        windowManager.removeView(view);
                    } catch (Throwable e) {
                    }
            }, 2000);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a config received from another package into the shared object. onReceive does not
     * touch the attached panel, so the new values apply from the next host activity start.
     */
    private final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Skips this package's own broadcasts. A missing sender extra is null and does not
            // match, so such a broadcast is still processed.
            if (VMQuickSwitchController.this.context.getPackageName().equals(intent.getStringExtra("sender"))) {
                return;
            }
            Log.d(" VMQuickSwitch", "Receive config changed notify from " + intent.getStringExtra("sender"));
            VMQuickSwitchConfig newConfig = intent.getParcelableExtra("vm_quick_switch_config");
            if (newConfig == null) {
                return;
            }
            VMQuickSwitchController.this.config.copyFrom(newConfig);
        }
    };
}
