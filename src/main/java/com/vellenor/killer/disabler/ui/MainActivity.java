/*
 * Drives the main screen, which offers two routes to an unlocked state: a native Android 14
 * developer-option toggle, or ADB wireless-debugging pairing with a live diagnostic log
 * underneath. MainOverlayController owns the screen state. Click handlers call into it, and it
 * hands each new OverlayState back through onStateChanged, which redraws every section from that
 * one object. Most actions first require Developer Options to be enabled; when they are off, a
 * dialog leads to About Phone instead. The pairing side workflows (notification listener, overlay
 * service, mDNS port listener) are started here and stopped again when the user leaves their tab,
 * goes back, resumes elsewhere or destroys the activity.
 */
package com.vellenor.killer.disabler.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.vellenor.killer.disabler.R;
import com.vellenor.killer.disabler.domain.model.AdbErrorCode;
import com.vellenor.killer.disabler.domain.model.BrandType;
import com.vellenor.killer.disabler.domain.model.ExecutionResult;
import com.vellenor.killer.disabler.domain.model.UnlockStatus;
import com.vellenor.killer.disabler.internal.AdbMdnsScanner;
import com.vellenor.killer.disabler.internal.AppLog;
import com.vellenor.killer.disabler.internal.DeveloperSettingsNavigator;
import com.vellenor.killer.disabler.internal.LogListener;
import com.vellenor.killer.disabler.internal.MainBackPressCallback;
import com.vellenor.killer.disabler.internal.MainOverlayController;
import com.vellenor.killer.disabler.internal.NotificationHelper;
import com.vellenor.killer.disabler.internal.OverlayPermissionHelper;
import com.vellenor.killer.disabler.internal.OverlayState;
import com.vellenor.killer.disabler.internal.PairingNotificationListener;
import com.vellenor.killer.disabler.internal.PairingNotifier;
import com.vellenor.killer.disabler.internal.PairingStateListener;
import com.vellenor.killer.disabler.internal.WirelessDebuggingLauncher;

import java.util.ArrayList;

/**
 * Implements LogListener to mirror AppLog lines into the on-screen log, and PairingStateListener
 * so the controller can deliver state through onStateChanged. View fields are looked up once in
 * setupViews and are null if the layout lacks that id. Most uses check for null, but
 * onStateChanged dereferences the badge fields, the two mode containers and the three ADB sections
 * directly.
 */
public class MainActivity extends AppCompatActivity implements LogListener, PairingStateListener {

    // --- View Variables ---
    public TextView bottomMaxProcsText;
    /**
     * logText holds the environment header followed by one line per AppLog entry; logScroll is
     * moved to the bottom after each appended line.
     */
    public TextView logText;
    public ScrollView logScroll;
    public View btnCopyLog;
    public View btnClearLog;

    /**
     * The badge icon, text and status tag are rewritten on every state change, with wording and
     * colours chosen from a14Mode, adbFallback and adbAuthorized.
     */
    public TextView osBadgeIcon;
    public TextView osBadgeText;
    public TextView osStatusTag;

    // Android 14 Container
    public View a14NativeContainer;
    /**
     * btnJumpA14 opens Developer Options directly, while tapping a14FallbackCard switches the
     * screen into ADB mode through the controller.
     */
    public Button btnJumpA14;
    public View a14FallbackCard;

    // ADB Container
    public View adbContainer;
    /**
     * a14BackHeader is visible only in Android 14 ADB mode while the wizard is closed, and offers
     * the way back to native mode.
     */
    public View a14BackHeader;
    /**
     * The paired, unpaired and wizard sections are nested inside adbContainer, and onStateChanged
     * keeps exactly one of the three visible.
     */
    public View layoutAdbPrimarySection;
    public View btnDirectUnlock;
    public TextView btnDirectUnlockText;
    public ProgressBar btnDirectUnlockProgress;
    public View btnRePairLink;

    public View layoutAdbUnpairedSection;
    public Button btnOpenWizard;
    public View layoutAdbWizardContainer;

    public TextView btnBackToA14;
    public View btnWizardBack;
    /**
     * The three tab views map to activeTab values 1, 2 and 3 through controller.selectTab.
     */
    public TextView tabOverlay;
    public TextView tabNotif;
    public TextView tabSplit;
    public View layoutWizardOverlay;
    public TextView tvOverlayStep1Tag;
    public Button btnGrantOverlayPermission;
    public Button btnGuideAllowSettings;
    public View layoutWizardNotif;
    public View layoutWizardSplit;
    public Button btnStartOverlay;
    public Button btnStartNotif;
    /**
     * Brand chips only send a BrandType to the controller; the highlight and the guide text come
     * back through onStateChanged.
     */
    public TextView chipBrandXiaomi;
    public TextView chipBrandOppo;
    public TextView chipBrandVivo;
    public TextView chipBrandSamsung;
    public TextView tvSplitGuideDesc;
    /**
     * The port status, the pair-code field and the submit button all depend on the state's port
     * being above zero.
     */
    public TextView tvSplitPortStatus;
    public EditText etSplitPairCode;
    public View btnSplitSubmitPairCode;
    public TextView tvSplitSubmitText;
    public ProgressBar pbSplitLoading;
    public Button btnStartSplit;

    /**
     * Created first in onCreate; the click handlers capture it, and this class reads its uiState,
     * context, mdnsScanner, portListener and pairingPort.
     */
    public MainOverlayController controller;
    /**
     * Enabled or disabled on each state change so that back presses are intercepted only in the
     * states onStateChanged selects.
     */
    public MainBackPressCallback backCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupViews, because every field is filled by
        // findViewById on this content view.
        setContentView(R.layout.activity_main);

        // Initialize application controller
        controller = new MainOverlayController(this);

        // Initialize views
        setupViews();
        // Listeners are bound after the views are found and after the controller exists, since
        // many handlers call controller methods.
        bindClickListeners();

        // Request POST_NOTIFICATIONS permission on Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Requested only on API 33 and above, and only when not already granted; 101 is the
            // request code passed with the request.
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
            }
        }

        findViewById(android.R.id.content);

        // Setup standard backpressed navigation
        backCallback = new MainBackPressCallback(this);
        // Registered with this activity as LifecycleOwner, so the dispatcher drops the callback on
        // destroy. Its enabled flag is set by the onStateChanged call that follows.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        // Bind listener connections
        controller.listener = this;
        
        // Render initial layout
        onStateChanged(controller.uiState);
        
        // Listen to application diagnostic logs
        if (!AppLog.listeners.contains(this)) {
            // The contains check keeps this instance from being registered twice; onDestroy
            // removes it so a destroyed activity stops receiving lines.
            AppLog.listeners.add(this);
        }

        // Stop any pending pairing notification workflow
        PairingNotifier.stop(this);
    }

    /**
     * Finds every view once and attaches the log card's copy and clear handlers. It must run
     * before the first onStateChanged, which uses several of these fields without null checks.
     */
    public final void setupViews() {
        // Section 1: OS Badge Bar
        findViewById(R.id.layout_os_badge_bar);
        osBadgeIcon = findViewById(R.id.tv_os_badge_icon);
        osBadgeText = findViewById(R.id.tv_os_badge_text);
        osStatusTag = findViewById(R.id.tv_os_status_tag);

        // Section 2-A: Android 14 Native Mode
        a14NativeContainer = findViewById(R.id.layout_a14_native_container);
        btnJumpA14 = findViewById(R.id.btn_action_jump_a14);
        a14FallbackCard = findViewById(R.id.layout_a14_fallback_card);

        // Section 2-B: Cross-Version ADB Mode
        adbContainer = findViewById(R.id.layout_adb_container);
        a14BackHeader = findViewById(R.id.layout_a14_back_bar);
        btnBackToA14 = findViewById(R.id.btn_back_to_a14);

        layoutAdbPrimarySection = findViewById(R.id.layout_adb_paired_section);
        btnDirectUnlock = findViewById(R.id.btn_direct_unlock);
        btnDirectUnlockText = findViewById(R.id.tv_direct_unlock_text);
        btnDirectUnlockProgress = findViewById(R.id.pb_direct_unlock_loading);
        btnRePairLink = findViewById(R.id.btn_re_pair_wizard);

        layoutAdbUnpairedSection = findViewById(R.id.layout_adb_unpaired_entry_section);
        btnOpenWizard = findViewById(R.id.btn_open_pairing_wizard);

        // Embedded wizard wrapper
        layoutAdbWizardContainer = findViewById(R.id.layout_adb_wizard_container);
        btnWizardBack = findViewById(R.id.btn_wizard_back);

        tabOverlay = findViewById(R.id.tab_wizard_overlay);
        tabNotif = findViewById(R.id.tab_wizard_notif);
        tabSplit = findViewById(R.id.tab_wizard_split);

        layoutWizardOverlay = findViewById(R.id.layout_wizard_overlay_content);
        tvOverlayStep1Tag = findViewById(R.id.tv_overlay_step1_tag);
        btnGrantOverlayPermission = findViewById(R.id.btn_overlay_step1_action);
        btnGuideAllowSettings = findViewById(R.id.btn_overlay_step2_action);

        layoutWizardNotif = findViewById(R.id.layout_wizard_notif_content);
        layoutWizardSplit = findViewById(R.id.layout_wizard_split_content);

        btnStartOverlay = findViewById(R.id.btn_action_start_overlay);
        btnStartNotif = findViewById(R.id.btn_action_start_notif);

        // The split-screen tab is hidden
        if (tabSplit != null) {
            // The split tab starts hidden, yet onStateChanged still renders split content for any
            // activeTab other than 1 or 2.
            tabSplit.setVisibility(View.GONE);
        }

        // Section: Split-Screen Mode Guide Cards
        chipBrandXiaomi = findViewById(R.id.chip_brand_xiaomi);
        chipBrandOppo = findViewById(R.id.chip_brand_oppo);
        chipBrandVivo = findViewById(R.id.chip_brand_vivo);
        chipBrandSamsung = findViewById(R.id.chip_brand_samsung);
        tvSplitGuideDesc = findViewById(R.id.tv_split_guide_desc);
        tvSplitPortStatus = findViewById(R.id.tv_split_port_status);
        etSplitPairCode = findViewById(R.id.et_split_pair_code);
        btnSplitSubmitPairCode = findViewById(R.id.btn_split_pair_submit);
        tvSplitSubmitText = findViewById(R.id.tv_split_submit_text);
        pbSplitLoading = findViewById(R.id.pb_split_loading);
        btnStartSplit = findViewById(R.id.btn_action_start_split);

        // Bottom status bar & log card
        findViewById(R.id.layout_bottom_status_bar);
        View layoutLogTerminal = findViewById(R.id.layout_log_terminal);

        bottomMaxProcsText = findViewById(R.id.tv_bottom_max_procs);
        logText = findViewById(R.id.tv_log);
        logScroll = findViewById(R.id.scroll_log);
        btnClearLog = findViewById(R.id.btn_clear_log);
        btnCopyLog = findViewById(R.id.btn_copy_log);

        // The log card is hidden by default
        if (layoutLogTerminal != null) {
            // The log card starts hidden. logText is still filled and kept current, so its content
            // is up to date whenever the card is visible.
            layoutLogTerminal.setVisibility(View.GONE);
        }

        // Clipboard Copy Listener
        if (btnCopyLog != null) {
            // Copies the whole text, including the environment header. Text that is empty or only
            // whitespace, such as a lone newline, produces no clip and no toast.
            btnCopyLog.setOnClickListener(v -> {
                if (logText != null) {
                    String logContent = logText.getText().toString();
                    if (!logContent.trim().isEmpty()) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            ClipData clip = ClipData.newPlainText("PhantomKillerLogs", logContent);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(this, getString(R.string.log_copied), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        // Clear Logs Action Listener
        if (btnClearLog != null) {
            // Clears AppLog's stored lines, then resets the view to just the environment header,
            // so a copy made afterwards contains only the header.
            btnClearLog.setOnClickListener(v -> {
                AppLog.clearLogs();
                if (logText != null) {
                    logText.setText(buildEnvironmentLog());
                }
            });
        }

        // Render historical console diagnostic log messages
        if (logText != null) {
            // The header comes first, then the lines AppLog already holds. Later lines arrive
            // through onLogAdded once onCreate registers this activity as a listener.
            StringBuilder sb = new StringBuilder();
            sb.append(buildEnvironmentLog());
            // This iterates a copy of AppLog.logLines, so lines appended while this text is built do
            // not change the list being looped over.
            for (String line : new ArrayList<>(AppLog.logLines)) {
                sb.append(line).append("\n");
            }
            logText.setText(sb.toString());
        }
    }

    /**
     * Attaches each listener only if its view exists. Gated handlers show the developer-mode
     * dialog labelled with that action and return before calling the controller.
     */
    @SuppressWarnings("deprecation")
    public final void bindClickListeners() {
        // 1. Android 14 Direct Jump
        if (btnJumpA14 != null) {
            btnJumpA14.setOnClickListener(this::onJumpA14Clicked);
        }

        // 2. Android 14 fallback card
        if (a14FallbackCard != null) {
            // Passing true moves into ADB fallback mode; the back link passes false to return to
            // native Android 14 mode.
            a14FallbackCard.setOnClickListener(v -> controller.triggerA14Fallback(true));
        }

        // 3. Cross-version ADB Direct Unlocking Action
        if (btnDirectUnlock != null) {
            btnDirectUnlock.setOnClickListener(v -> {
                // Developer Options are checked on every tap rather than cached, so turning them
                // on in Settings takes effect on the next tap.
                if (!DeveloperSettingsNavigator.isDeveloperOptionsEnabled(this)) {
                    showDeveloperModeRequirementDialog(getString(R.string.unified_btn_direct_unlock));
                    return;
                }
                // On success a long toast confirms the unlock. Any failure goes to
                // showErrorDialog, which picks the title, message and button from the error code.
                controller.triggerDirectUnlock(result -> {
                    if (result.isSuccess()) {
                        Toast.makeText(this, getString(R.string.toast_direct_unlock_success), Toast.LENGTH_LONG).show();
                    } else {
                        showErrorDialog(result);
                    }
                });
            });
        }

        // 4. Re-pairing links
        if (btnRePairLink != null) {
            // Re-pair and open-wizard both call showWizard; they differ only in the action label
            // shown in the developer-mode dialog.
            btnRePairLink.setOnClickListener(v -> {
                if (!DeveloperSettingsNavigator.isDeveloperOptionsEnabled(this)) {
                    showDeveloperModeRequirementDialog(getString(R.string.unified_link_re_pair));
                    return;
                }
                controller.showWizard();
            });
        }

        // 5. Open wireless pairing wizard
        if (btnOpenWizard != null) {
            btnOpenWizard.setOnClickListener(v -> {
                if (!DeveloperSettingsNavigator.isDeveloperOptionsEnabled(this)) {
                    showDeveloperModeRequirementDialog(getString(R.string.section_options_title));
                    return;
                }
                controller.showWizard();
            });
        }

        // 6. Wizard back buttons
        if (btnBackToA14 != null) {
            // Leaving ADB mode stops notification pairing and the overlay service before switching
            // back, so neither keeps running behind native mode.
            btnBackToA14.setOnClickListener(v -> {
                PairingNotifier.stop(this);
                OverlayPermissionHelper.stopOverlayService(this);
                controller.triggerA14Fallback(false);
            });
        }
        if (btnWizardBack != null) {
            // Stops the notification workflow, then closeWizard returns to the paired or unpaired
            // section, depending on authorization.
            btnWizardBack.setOnClickListener(v -> {
                PairingNotifier.stop(this);
                controller.closeWizard();
            });
        }

        // 7. Overlay, notification and split tab selections
        if (tabOverlay != null) {
            // Each tab stops the workflows of the tabs it replaces. The overlay tab stops the
            // notifier, the notification tab stops the overlay service, and the split tab stops
            // both.
            tabOverlay.setOnClickListener(v -> {
                PairingNotifier.stop(this);
                controller.selectTab(1);
            });
        }
        if (tabNotif != null) {
            tabNotif.setOnClickListener(v -> {
                OverlayPermissionHelper.stopOverlayService(this);
                controller.selectTab(2);
            });
        }
        if (tabSplit != null) {
            tabSplit.setOnClickListener(v -> {
                PairingNotifier.stop(this);
                OverlayPermissionHelper.stopOverlayService(this);
                controller.selectTab(3);
            });
        }

        // 8. Wizard actions
        if (btnGrantOverlayPermission != null) {
            // This wizard button requests overlay permission straight away, whereas the start
            // button reaches the same request through showOverlayPermissionDialog.
            btnGrantOverlayPermission.setOnClickListener(v -> OverlayPermissionHelper.requestOverlayPermission(this));
        }
        if (btnGuideAllowSettings != null) {
            btnGuideAllowSettings.setOnClickListener(this::onGuideAllowSettingsClicked);
        }
        if (btnStartOverlay != null) {
            btnStartOverlay.setOnClickListener(this::onStartOverlayButtonClicked);
        }
        if (btnStartNotif != null) {
            btnStartNotif.setOnClickListener(this::onStartNotifButtonClicked);
        }

        // 9. Split-Screen Mode events
        if (chipBrandXiaomi != null) {
            // A chip tap only updates the brand; the following state change highlights the chip
            // and swaps the guide text.
            chipBrandXiaomi.setOnClickListener(v -> controller.setBrand(BrandType.XIAOMI));
        }
        if (chipBrandOppo != null) {
            chipBrandOppo.setOnClickListener(v -> controller.setBrand(BrandType.OPPO));
        }
        if (chipBrandVivo != null) {
            chipBrandVivo.setOnClickListener(v -> controller.setBrand(BrandType.VIVO));
        }
        if (chipBrandSamsung != null) {
            chipBrandSamsung.setOnClickListener(v -> controller.setBrand(BrandType.SAMSUNG));
        }
        if (btnSplitSubmitPairCode != null) {
            btnSplitSubmitPairCode.setOnClickListener(this::onSplitSubmitPairCodeClicked);
        }
        if (btnStartSplit != null) {
            btnStartSplit.setOnClickListener(this::onStartSplitButtonClicked);
        }
    }

    /**
     * Performs the same steps as onOverlayGuideDialogConfirmed, reached from the wizard's step-2
     * button instead of the first-time dialog.
     */
    public final void onGuideAllowSettingsClicked(View v) {
        if (!DeveloperSettingsNavigator.isDeveloperOptionsEnabled(this)) {
            showDeveloperModeRequirementDialog(getString(R.string.btn_overlay_step2_action));
            return;
        }
        OverlayPermissionHelper.markOverlayGuideVisited(this);
        AppLog.log("User triggered navigation to Developer Options for 'Allow screen overlays on Settings'");
        OverlayPermissionHelper.openSettingsOverlayOption(controller.context);
        Toast.makeText(this, getString(R.string.toast_guide_locate_settings_overlay), Toast.LENGTH_LONG).show();
    }

    /**
     * Passes three gates in order: Developer Options, overlay permission, then the stored
     * first-time guide flag. The overlay launches only when all three pass. For example, with
     * permission granted but the flag false, the first-time dialog appears, and its skip button
     * launches the overlay.
     */
    public final void onStartOverlayButtonClicked(View v) {
        if (!DeveloperSettingsNavigator.isDeveloperOptionsEnabled(this)) {
            showDeveloperModeRequirementDialog(getString(R.string.btn_action_start_overlay));
            return;
        }
        if (!OverlayPermissionHelper.canDrawOverlays(this)) {
            showOverlayPermissionDialog();
            return;
        }
        boolean hasGuided = false;
        try {
            // If the read throws, hasGuided stays false and the first-time
            // dialog is shown again.
            SharedPreferences prefs = getSharedPreferences("phantom_overlay_prefs", Context.MODE_PRIVATE);
            hasGuided = prefs.getBoolean("pref_has_visited_settings_overlay_guide", false);
        } catch (Throwable ignored) {}
        if (!hasGuided) {
            showOverlayFirstTimeDialog();
            return;
        }
        controller.launchOverlay();
        Toast.makeText(this, getString(R.string.toast_overlay_started), Toast.LENGTH_LONG).show();
    }

    /**
     * Stops any overlay service, then, under the PairingNotifier class lock, sets running, posts
     * the pairing notification, installs one fresh listener on the scanner and opens Wireless
     * debugging. Developer Options are checked again inside the lock; if they are off there, About
     * Phone opens instead. The toast appears in both branches.
     */
    public final void onStartNotifButtonClicked(View v) {
        if (!DeveloperSettingsNavigator.isDeveloperOptionsEnabled(this)) {
            showDeveloperModeRequirementDialog(getString(R.string.btn_action_start_notif));
            return;
        }
        AppLog.log("User launched notification quick-reply pairing workflow");
        OverlayPermissionHelper.stopOverlayService(controller.context);
        Context context = controller.context;
        synchronized (PairingNotifier.class) {
            if (!DeveloperSettingsNavigator.isDeveloperOptionsEnabled(context)) {
                AppLog.log("\u26a0\ufe0f Notification wireless debugging requires Developer Options! Prompting user to enable Developer Mode first.");
                DeveloperSettingsNavigator.openAboutPhone(context);
            } else {
                AppLog.log("Starting notification bar pairing workflow...");
                PairingNotifier.running = true;
                NotificationHelper.showNotification(context, NotificationHelper.buildPairingNotification(context, 0));
                AdbMdnsScanner scanner = AdbMdnsScanner.getInstance(context);
                // Replace any previously registered notification listener
                PairingNotificationListener previous = PairingNotifier.activeListener;
                // Removing the previous listener first means a second tap does not leave two
                // notification listeners attached to the shared scanner instance.
                if (previous != null) {
                    scanner.removeListener(previous);
                    PairingNotifier.activeListener = null;
                }
                // The listener stored in activeListener is the same object that is registered, so
                // the next tap can remove it by reference.
                scanner.addListener(PairingNotifier.activeListener = new PairingNotificationListener(context));
                DeveloperSettingsNavigator.openWirelessDebugging(context);
            }
        }
        Toast.makeText(this, getString(R.string.notif_toast_posted), Toast.LENGTH_LONG).show();
    }

    /**
     * Opens Developer Options with a settings key string, which openDeveloperOptions receives as
     * its second argument.
     */
    public final void onJumpA14Clicked(View v) {
        if (!DeveloperSettingsNavigator.isDeveloperOptionsEnabled(this)) {
            showDeveloperModeRequirementDialog(getString(R.string.unified_btn_a14_jump));
            return;
        }
        AppLog.log("User opened Android 14+ Developer Options");
        DeveloperSettingsNavigator.openDeveloperOptions(controller.context, "disable_phantom_process_monitor");
    }

    /**
     * Stops the other two workflows, clears the controller's and the scanner's stored port, points
     * the scanner at the loopback host, registers portListener, and opens Wireless debugging
     * beside the app.
     */
    public final void onStartSplitButtonClicked(View v) {
        if (!DeveloperSettingsNavigator.isDeveloperOptionsEnabled(this)) {
            showDeveloperModeRequirementDialog(getString(R.string.btn_action_start_split));
            return;
        }
        AppLog.log("User launched Developer Options in split-screen/adjacent window");
        PairingNotifier.stop(controller.context);
        OverlayPermissionHelper.stopOverlayService(controller.context);
        controller.pairingPort = 0;
        // Reset the scanner to wait for a fresh port on the local host
        AdbMdnsScanner scanner = controller.mdnsScanner;
        // Port and host are reset together under the scanner's own lock, so code reading both
        // under that lock never sees one reset without the other.
        synchronized (scanner) {
            scanner.port = 0;
            scanner.host = "127.0.0.1";
        }
        controller.mdnsScanner.addListener(controller.portListener);
        WirelessDebuggingLauncher.openInSplitScreen(controller.context);
    }

    public final void onSplitSubmitPairCodeClicked(View v) {
        if (!DeveloperSettingsNavigator.isDeveloperOptionsEnabled(this)) {
            showDeveloperModeRequirementDialog(getString(R.string.btn_split_pair_submit));
            return;
        }
        // A missing field counts as empty text and fails the length check. Surrounding spaces are
        // trimmed, so " 123456 " passes while "12345" shows the invalid-code toast.
        String code = etSplitPairCode != null ? etSplitPairCode.getText().toString().trim() : "";
        if (code.length() != 6) {
            Toast.makeText(this, getString(R.string.notif_invalid_code_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        // The pairing result arrives through this callback; the field is cleared whatever the
        // outcome, so a failed code has to be typed again.
        controller.triggerPairing(code, result -> {
            runOnUiThread(() -> {
                if (etSplitPairCode != null) {
                    etSplitPairCode.setText("");
                }
            });
            if (result.isSuccess()) {
                Toast.makeText(this, getString(R.string.manual_adb_success_toast), Toast.LENGTH_LONG).show();
            } else {
                // Wrong or rejected codes get a short-lived toast using the result's message, or a
                // handshake fallback string when the message is null. Every other error opens the
                // full dialog.
                if (result.getErrorCode() == AdbErrorCode.PAIRING_FAILED ||
                    result.getErrorCode() == AdbErrorCode.INVALID_PAIRING_CODE) {
                    String msg = result.getMessage();
                    if (msg == null) msg = getString(R.string.error_pairing_handshake_failed);
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                } else {
                    showErrorDialog(result);
                }
            }
        });
    }

    /**
     * Redraws the whole screen from one OverlayState in a fixed order: back callback, badge, mode
     * containers, wizard tabs, brand chips, status bar, then loading states. The last step sets
     * the pair-code field and submit button again, so its values win.
     */
    @Override
    public void onStateChanged(OverlayState state) {
        if (backCallback != null) {
            // Back handling is intercepted only while the wizard is open (state.wizardOpen) or while
            // in Android 14 ADB mode. Otherwise the dispatcher falls through to the default back
            // behaviour.
            backCallback.setEnabled(state.wizardOpen || (state.a14Mode && state.adbFallback));
        }

        // 1. 根级 OS Badge Bar 与 顶部状态展示
        if (state.a14Mode && !state.adbFallback) {
            // Native mode is exactly a14Mode true with adbFallback false. Every other combination
            // takes the ADB badge below.
            osBadgeIcon.setText("🌟");
            osBadgeText.setText(R.string.os_badge_a14_ready);
            osStatusTag.setText(R.string.os_status_tag_native_toggle);
            osStatusTag.setTextColor(Color.parseColor("#FFFFFF"));
            osStatusTag.setBackgroundResource(R.drawable.bg_badge_indigo);
        } else {
            // The icon tells Android 14 ADB fallback apart from ADB mode on older versions.
            // Authorized shows the direct-unlock tag in emerald; otherwise an amber need-pairing
            // tag appears.
            osBadgeIcon.setText(state.a14Mode ? "🛠️" : "⚡");
            osBadgeText.setText(R.string.os_badge_a12_adb);
            osStatusTag.setText(state.adbAuthorized ? R.string.os_status_tag_authorized_direct : R.string.os_status_tag_need_pairing);
            osStatusTag.setTextColor(Color.parseColor(state.adbAuthorized ? "#065F46" : "#92400E"));
            osStatusTag.setBackgroundResource(state.adbAuthorized ? R.drawable.bg_badge_emerald : R.drawable.bg_badge_amber);
        }

        // 2. 模式完全切断
        if (state.a14Mode && !state.adbFallback) {
            // Uses the same condition as the badge, so the native and ADB containers are never
            // visible together.
            a14NativeContainer.setVisibility(View.VISIBLE);
            adbContainer.setVisibility(View.GONE);
        } else {
            a14NativeContainer.setVisibility(View.GONE);
            adbContainer.setVisibility(View.VISIBLE);

            // Header back link to Android 14 (only in Android 14 ADB mode while the wizard is closed)
            if (a14BackHeader != null) {
                a14BackHeader.setVisibility(state.a14Mode && state.adbFallback && !state.wizardOpen ? View.VISIBLE : View.GONE);
            }

            // Nested sub-container switches
            if (state.adbAuthorized && !state.wizardOpen) {
                // Already authorized: direct unlock
                layoutAdbPrimarySection.setVisibility(View.VISIBLE);
                // With adbAuthorized true and the wizard closed, the direct-unlock section shows.
                // An open wizard overrides authorization, so authorized plus wizardOpen shows the
                // wizard.
                layoutAdbUnpairedSection.setVisibility(View.GONE);
                layoutAdbWizardContainer.setVisibility(View.GONE);
            } else if (!state.wizardOpen) {
                // Needs to pair first
                layoutAdbPrimarySection.setVisibility(View.GONE);
                layoutAdbUnpairedSection.setVisibility(View.VISIBLE);
                layoutAdbWizardContainer.setVisibility(View.GONE);
            } else {
                // Wizard is open
                layoutAdbPrimarySection.setVisibility(View.GONE);
                layoutAdbUnpairedSection.setVisibility(View.GONE);
                layoutAdbWizardContainer.setVisibility(View.VISIBLE);
            }
        }

        // Inner Wizard Tab selections styling
        if (state.wizardOpen) {
            // All three tabs are first reset to the inactive style, then only the active one is
            // restyled below.
            if (tabOverlay != null) {
                tabOverlay.setBackgroundResource(android.R.color.transparent);
                tabOverlay.setTextColor(getResources().getColor(R.color.text_secondary));
            }
            if (tabNotif != null) {
                tabNotif.setBackgroundResource(android.R.color.transparent);
                tabNotif.setTextColor(getResources().getColor(R.color.text_secondary));
            }
            if (tabSplit != null) {
                tabSplit.setBackgroundResource(android.R.color.transparent);
                tabSplit.setTextColor(getResources().getColor(R.color.text_secondary));
            }

            if (state.activeTab == 1) {
                if (tabOverlay != null) {
                    tabOverlay.setBackgroundResource(R.drawable.bg_tab_active_white);
                    tabOverlay.setTextColor(Color.parseColor("#0369A1"));
                }
                if (layoutWizardOverlay != null) layoutWizardOverlay.setVisibility(View.VISIBLE);
                if (layoutWizardNotif != null) layoutWizardNotif.setVisibility(View.GONE);
                if (layoutWizardSplit != null) layoutWizardSplit.setVisibility(View.GONE);

                if (tvOverlayStep1Tag != null) {
                    // The step-1 tag follows overlayGranted: emerald granted text when true, amber
                    // needed text when false.
                    if (state.overlayGranted) {
                        tvOverlayStep1Tag.setText(R.string.overlay_status_tag_granted);
                        tvOverlayStep1Tag.setTextColor(Color.parseColor("#065F46"));
                        tvOverlayStep1Tag.setBackgroundResource(R.drawable.bg_badge_emerald);
                    } else {
                        tvOverlayStep1Tag.setText(R.string.overlay_status_tag_needed);
                        tvOverlayStep1Tag.setTextColor(Color.parseColor("#92400E"));
                        tvOverlayStep1Tag.setBackgroundResource(R.drawable.bg_badge_amber);
                    }
                }
            } else if (state.activeTab == 2) {
                if (tabNotif != null) {
                    tabNotif.setBackgroundResource(R.drawable.bg_tab_active_white);
                    tabNotif.setTextColor(Color.parseColor("#065F46"));
                }
                if (layoutWizardOverlay != null) layoutWizardOverlay.setVisibility(View.GONE);
                if (layoutWizardNotif != null) layoutWizardNotif.setVisibility(View.VISIBLE);
                if (layoutWizardSplit != null) layoutWizardSplit.setVisibility(View.GONE);
            } else {
                // Any activeTab other than 1 or 2 lands here and shows the split content.
                if (tabSplit != null) {
                    tabSplit.setBackgroundResource(R.drawable.bg_tab_active_white);
                    tabSplit.setTextColor(Color.parseColor("#1D4ED8"));
                }
                if (layoutWizardOverlay != null) layoutWizardOverlay.setVisibility(View.GONE);
                if (layoutWizardNotif != null) layoutWizardNotif.setVisibility(View.GONE);
                if (layoutWizardSplit != null) layoutWizardSplit.setVisibility(View.VISIBLE);

                // Pairing port status
                int p = state.port;
                // A port above zero means a pairing port has been found. Zero means waiting, and
                // it also disables the pair-code input.
                boolean isLive = (p > 0);

                if (tvSplitPortStatus != null) {
                    if (isLive) {
                        // The found port number is formatted into the status string; the waiting
                        // text takes no argument.
                        tvSplitPortStatus.setText(getString(R.string.overlay_status_port_locked, p));
                        tvSplitPortStatus.setTextColor(Color.parseColor("#059669"));
                    } else {
                        tvSplitPortStatus.setText(R.string.overlay_status_waiting_port);
                        tvSplitPortStatus.setTextColor(Color.parseColor("#64748B"));
                    }
                }

                // Disable split-screen pair code input box if port is absent
                if (!state.loading) {
                    // This block is skipped while loading, so a pairing in progress neither clears
                    // the typed code nor moves focus.
                    if (etSplitPairCode != null) {
                        // wasDisabled is read before setEnabled, so focus is requested only on the
                        // change from disabled to live. When the port goes from 0 to positive the
                        // field gains focus; a later update with the same port leaves focus alone.
                        boolean wasDisabled = !etSplitPairCode.isEnabled();
                        etSplitPairCode.setEnabled(isLive);
                        etSplitPairCode.setAlpha(isLive ? 1.0f : 0.6f);
                        
                        if (!isLive) {
                            // When the port is lost, any typed code is cleared and the field gives
                            // up focus.
                            if (etSplitPairCode.length() > 0) {
                                etSplitPairCode.setText("");
                            }
                            etSplitPairCode.clearFocus();
                        } else if (wasDisabled) {
                            etSplitPairCode.requestFocus();
                        }
                    }
                    if (btnSplitSubmitPairCode != null) {
                        btnSplitSubmitPairCode.setEnabled(isLive);
                        btnSplitSubmitPairCode.setAlpha(isLive ? 1.0f : 0.6f);
                    }
                }
            }
        }

        // 3. Brand chip highlight
        BrandType brand = state.brand;
        // The first chip's null check guards the whole block. All chips are reset, then the
        // matching brand is highlighted. A brand matching none of the four leaves every chip
        // normal and the guide text unchanged.
        if (chipBrandXiaomi != null) {
            chipBrandXiaomi.setBackgroundResource(R.drawable.bg_brand_normal);
            chipBrandXiaomi.setTextColor(getResources().getColor(R.color.text_secondary));
            chipBrandOppo.setBackgroundResource(R.drawable.bg_brand_normal);
            chipBrandOppo.setTextColor(getResources().getColor(R.color.text_secondary));
            chipBrandVivo.setBackgroundResource(R.drawable.bg_brand_normal);
            chipBrandVivo.setTextColor(getResources().getColor(R.color.text_secondary));
            chipBrandSamsung.setBackgroundResource(R.drawable.bg_brand_normal);
            chipBrandSamsung.setTextColor(getResources().getColor(R.color.text_secondary));

            if (brand == BrandType.XIAOMI) {
                chipBrandXiaomi.setBackgroundResource(R.drawable.bg_brand_active);
                chipBrandXiaomi.setTextColor(Color.WHITE);
                // The step guide text for the selected brand is built by
                // WirelessDebuggingLauncher.buildStepGuide.
                tvSplitGuideDesc.setText(WirelessDebuggingLauncher.buildStepGuide(this, BrandType.XIAOMI));
            } else if (brand == BrandType.OPPO) {
                chipBrandOppo.setBackgroundResource(R.drawable.bg_brand_active);
                chipBrandOppo.setTextColor(Color.WHITE);
                tvSplitGuideDesc.setText(WirelessDebuggingLauncher.buildStepGuide(this, BrandType.OPPO));
            } else if (brand == BrandType.VIVO) {
                chipBrandVivo.setBackgroundResource(R.drawable.bg_brand_active);
                chipBrandVivo.setTextColor(Color.WHITE);
                tvSplitGuideDesc.setText(WirelessDebuggingLauncher.buildStepGuide(this, BrandType.VIVO));
            } else if (brand == BrandType.SAMSUNG) {
                chipBrandSamsung.setBackgroundResource(R.drawable.bg_brand_active);
                chipBrandSamsung.setTextColor(Color.WHITE);
                tvSplitGuideDesc.setText(WirelessDebuggingLauncher.buildStepGuide(this, BrandType.SAMSUNG));
            }
        }

        // 4. Max status bar sync
        updateStatusBar(state.unlockStatus);

        // 5. Loading indicator and button states
        boolean loading = state.loading;
        // hasSplitPort reads controller.uiState rather than the state argument; in onCreate these
        // are the same object.
        boolean hasSplitPort = controller != null && controller.uiState != null && controller.uiState.port > 0;

        if (btnSplitSubmitPairCode != null) {
            // These values override the tab block whichever tab is open. While loading the control
            // is disabled at alpha 0.65. When not loading with port 0 it is disabled at 0.6, and
            // with a positive port it is enabled at 1.0.
            btnSplitSubmitPairCode.setEnabled(!loading && hasSplitPort);
            btnSplitSubmitPairCode.setAlpha(loading ? 0.65f : (hasSplitPort ? 1.0f : 0.6f));
        }
        if (tvSplitSubmitText != null) {
            tvSplitSubmitText.setText(loading ? R.string.split_btn_loading : R.string.split_btn_action);
        }
        if (pbSplitLoading != null) {
            pbSplitLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (etSplitPairCode != null) {
            etSplitPairCode.setEnabled(!loading && hasSplitPort);
            etSplitPairCode.setAlpha(loading ? 0.65f : (hasSplitPort ? 1.0f : 0.6f));
        }

        // While loading, the direct-unlock button is disabled, its label switches to the loading
        // text and the spinner shows, so it cannot be tapped again until loading clears.
        if (btnDirectUnlock != null) {
            btnDirectUnlock.setEnabled(!loading);
            btnDirectUnlock.setAlpha(loading ? 0.65f : 1.0f);
        }
        if (btnDirectUnlockText != null) {
            btnDirectUnlockText.setText(loading ? R.string.unified_btn_direct_unlock_loading : R.string.unified_btn_direct_unlock);
        }
        if (btnDirectUnlockProgress != null) {
            btnDirectUnlockProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * UNLOCKED shows the unlocked text in dark emerald. Every other status, including null, shows
     * the default text in the locked colour.
     */
    private void updateStatusBar(UnlockStatus status) {
        if (bottomMaxProcsText != null) {
            if (status == UnlockStatus.UNLOCKED) {
                bottomMaxProcsText.setText(R.string.status_bar_unlocked);
                bottomMaxProcsText.setTextColor(getResources().getColor(R.color.primary_emerald_dark));
            } else {
                bottomMaxProcsText.setText(R.string.status_bar_default);
                bottomMaxProcsText.setTextColor(getResources().getColor(R.color.status_locked_text));
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (controller != null) {
            // The controller refreshes first; uiState is read only afterwards for the notifier
            // decision.
            controller.onResume();
            OverlayState state = controller.uiState;
            if (state != null) {
                // The notifier keeps running only while the wizard is open on tab 2. Returning
                // from Settings with the notification tab shown keeps it; any other screen stops
                // it.
                if (!state.wizardOpen || state.activeTab != 2) {
                    PairingNotifier.stop(this);
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // This removal pairs with the add in onCreate; the stops below end the workflows this
        // screen started.
        AppLog.listeners.remove(this);
        // Stop pairing notifications and the overlay service
        PairingNotifier.stop(this);
        OverlayPermissionHelper.stopOverlayService(this);
    }

    @Override
    public void onLogAdded(String line) {
        // Lines may arrive from any thread, so the append runs on the UI thread. The scroll is
        // posted so it runs after the new text is laid out.
        runOnUiThread(() -> {
            if (logText != null) {
                logText.append(line + "\n");
                if (logScroll != null) {
                    logScroll.post(() -> logScroll.fullScroll(View.FOCUS_DOWN));
                }
            }
        });
    }

    @Override
    public void onLogsCleared() {
        runOnUiThread(() -> {
            if (logText != null) {
                // After a clear, the view keeps only the environment header, matching what the
                // clear button sets.
                logText.setText(buildEnvironmentLog());
            }
        });
    }

    // Dialog UI rendering utilities
    public final void showErrorDialog(ExecutionResult result) {
        // Inflated with a null parent, since the dialog supplies the container through setView.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_custom_alert, null);

        TextView dialogTitle = dialogView.findViewById(R.id.tv_dialog_title);
        TextView dialogMessage = dialogView.findViewById(R.id.tv_dialog_message);
        Button btnPositive = dialogView.findViewById(R.id.btn_dialog_positive);
        Button btnNegative = dialogView.findViewById(R.id.btn_dialog_negative);

        // A null result is treated as UNKNOWN_ERROR with no message, so it takes the last branch
        // and its fallback text.
        AdbErrorCode errCode = result != null ? result.getErrorCode() : AdbErrorCode.UNKNOWN_ERROR;
        String rawMsg = result != null ? result.getMessage() : null;

        // A re-pair error offers a Re-pair button and a Cancel button; a non-null result message
        // replaces the default text.
        if (errCode == AdbErrorCode.AUTH_UNAUTHORIZED_NEED_REPAIR) {
            if (dialogTitle != null) dialogTitle.setText(R.string.dialog_auth_failed_title);
            if (dialogMessage != null) dialogMessage.setText(rawMsg != null ? rawMsg : getString(R.string.dialog_auth_failed_msg));
            if (btnPositive != null) {
                btnPositive.setVisibility(View.VISIBLE);
                btnPositive.setText(R.string.btn_action_re_pair);
            }
            if (btnNegative != null) btnNegative.setText(R.string.action_cancel);
        } else if (errCode == AdbErrorCode.PAIRING_FAILED || errCode == AdbErrorCode.INVALID_PAIRING_CODE) {
            if (dialogTitle != null) dialogTitle.setText(R.string.dialog_error_title);
            if (dialogMessage != null) dialogMessage.setText(rawMsg != null ? rawMsg : getString(R.string.error_pairing_handshake_failed));
            if (btnPositive != null) {
                btnPositive.setVisibility(View.VISIBLE);
                btnPositive.setText(R.string.btn_dialog_close);
            }
            if (btnNegative != null) btnNegative.setVisibility(View.GONE);
        } else if (errCode == AdbErrorCode.MDNS_PORT_NOT_FOUND || errCode == AdbErrorCode.MDNS_DISCOVERY_TIMEOUT) {
            if (dialogTitle != null) dialogTitle.setText(R.string.dialog_error_title);
            if (dialogMessage != null) dialogMessage.setText(rawMsg != null ? rawMsg : getString(R.string.error_mdns_port_detect_failed));
            if (btnPositive != null) {
                btnPositive.setVisibility(View.VISIBLE);
                btnPositive.setText(R.string.btn_action_open_wireless_settings);
            }
            if (btnNegative != null) btnNegative.setText(R.string.action_cancel);
        } else {
            if (dialogTitle != null) dialogTitle.setText(R.string.dialog_wireless_disconnected_title);
            if (dialogMessage != null) dialogMessage.setText(rawMsg != null ? rawMsg : getString(R.string.dialog_wireless_disconnected_msg));
            if (btnPositive != null) {
                btnPositive.setVisibility(View.VISIBLE);
                btnPositive.setText(R.string.btn_action_open_wireless_settings);
            }
            if (btnNegative != null) btnNegative.setText(R.string.action_cancel);
        }

        // The dialog is created before the button listeners are set, because those listeners
        // dismiss this same dialog.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        // A transparent window background means only the inflated layout's own background is
        // drawn.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (btnPositive != null) {
            // Dismisses first, then acts by code. A re-pair error opens the wizard, pairing errors
            // only close, and every other code opens Developer Options with a wireless-debugging
            // key.
            btnPositive.setOnClickListener(v -> {
                dialog.dismiss();
                if (errCode == AdbErrorCode.AUTH_UNAUTHORIZED_NEED_REPAIR) {
                    controller.showWizard(); // Open Wizard to re-pair
                } else if (errCode != AdbErrorCode.PAIRING_FAILED && errCode != AdbErrorCode.INVALID_PAIRING_CODE) {
                    DeveloperSettingsNavigator.openDeveloperOptions(this, "toggle_adb_wireless");
                }
            });
        }
        if (btnNegative != null) {
            btnNegative.setOnClickListener(v -> dialog.dismiss());
        }

        dialog.show();
    }

    /**
     * Shows the Developer Options requirement with the blocked action's label inserted into the
     * message. A null action falls back to the unlock-limit label.
     */
    public final void showDeveloperModeRequirementDialog(String action) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_dev_options_prompt, null);
        TextView dialogTitle = dialogView.findViewById(R.id.tv_prompt_dialog_title);
        TextView dialogMessage = dialogView.findViewById(R.id.tv_prompt_dialog_message);
        Button btnCancel = dialogView.findViewById(R.id.btn_prompt_dialog_cancel);
        Button btnAction = dialogView.findViewById(R.id.btn_prompt_dialog_action);

        if (dialogTitle != null) {
            dialogTitle.setText(R.string.dialog_dev_mode_required_title);
        }
        if (dialogMessage != null) {
            if (action == null) {
                action = getString(R.string.action_unlock_limit);
            }
            dialogMessage.setText(getString(R.string.dialog_dev_mode_required_msg, action));
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (btnCancel != null) {
            btnCancel.setOnClickListener(v -> dialog.dismiss());
        }
        if (btnAction != null) {
            // Confirming dismisses the dialog and opens About Phone through
            // onSettingsNavDialogConfirmed.
            btnAction.setOnClickListener(v -> onSettingsNavDialogConfirmed(dialog, v));
        }

        dialog.show();
    }

    public final void onSettingsNavDialogConfirmed(AlertDialog dialog, View btn) {
        dialog.dismiss();
        AppLog.log("User triggered navigation to About Phone to enable Developer Options");
        // About Phone is opened with the controller's context, the same context the other
        // navigation calls here use.
        DeveloperSettingsNavigator.openAboutPhone(controller.context);
    }

    /**
     * Shown by the start button when overlay permission is missing. Confirming dismisses the
     * dialog and requests the permission.
     */
    public final void showOverlayPermissionDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_custom_alert, null);

        TextView dialogTitle = dialogView.findViewById(R.id.tv_dialog_title);
        TextView dialogMessage = dialogView.findViewById(R.id.tv_dialog_message);
        Button btnPositive = dialogView.findViewById(R.id.btn_dialog_positive);
        Button btnNegative = dialogView.findViewById(R.id.btn_dialog_negative);

        if (dialogTitle != null) dialogTitle.setText(R.string.overlay_permission_title);
        if (dialogMessage != null) dialogMessage.setText(R.string.overlay_permission_msg);
        if (btnPositive != null) {
            btnPositive.setText(R.string.btn_grant_overlay_permission);
            btnPositive.setVisibility(View.VISIBLE);
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (btnPositive != null) {
            btnPositive.setOnClickListener(v -> {
                dialog.dismiss();
                OverlayPermissionHelper.requestOverlayPermission(this);
            });
        }
        if (btnNegative != null) {
            btnNegative.setOnClickListener(v -> dialog.dismiss());
        }

        dialog.show();
    }

    /**
     * Shown before the first overlay launch. Both buttons call markOverlayGuideVisited: Go opens
     * the settings overlay option, while Skip launches the overlay immediately.
     */
    public final void showOverlayFirstTimeDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_custom_alert, null);

        TextView dialogTitle = dialogView.findViewById(R.id.tv_dialog_title);
        TextView dialogMessage = dialogView.findViewById(R.id.tv_dialog_message);
        Button btnPositive = dialogView.findViewById(R.id.btn_dialog_positive);
        Button btnNegative = dialogView.findViewById(R.id.btn_dialog_negative);

        if (dialogTitle != null) dialogTitle.setText(R.string.overlay_first_time_dialog_title);
        if (dialogMessage != null) dialogMessage.setText(R.string.overlay_first_time_dialog_msg);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (btnPositive != null) {
            btnPositive.setText(R.string.btn_overlay_first_time_go);
            btnPositive.setVisibility(View.VISIBLE);
            btnPositive.setOnClickListener(v -> onOverlayGuideDialogConfirmed(dialog, v));
        }
        if (btnNegative != null) {
            btnNegative.setText(R.string.btn_overlay_first_time_skip);
            btnNegative.setOnClickListener(v -> {
                dialog.dismiss();
                OverlayPermissionHelper.markOverlayGuideVisited(this);
                controller.launchOverlay();
                Toast.makeText(this, getString(R.string.toast_overlay_started), Toast.LENGTH_LONG).show();
            });
        }

        dialog.show();
    }

    /**
     * Dismisses the dialog, marks the guide visited, logs the step, opens the settings overlay
     * option and shows the locate-option toast.
     */
    public final void onOverlayGuideDialogConfirmed(AlertDialog dialog, View btn) {
        dialog.dismiss();
        OverlayPermissionHelper.markOverlayGuideVisited(this);
        AppLog.log("User triggered navigation to Developer Options for 'Allow screen overlays on Settings'");
        OverlayPermissionHelper.openSettingsOverlayOption(controller.context);
        Toast.makeText(this, getString(R.string.toast_guide_locate_settings_overlay), Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("deprecation")
    public final String buildEnvironmentLog() {
        // A version bucket from SDK_INT is the fallback used when RELEASE does not parse as a
        // plain integer.
        int apiLevel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            apiLevel = 14;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            apiLevel = 13;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            apiLevel = 12;
        } else {
            apiLevel = 11;
        }
        try {
            // A whole-number RELEASE replaces the bucket: SDK 34 with RELEASE "14" gives 14. For
            // SDK 25 with RELEASE "7.1.2" parsing fails, and the bucket value 11 stays.
            apiLevel = Integer.parseInt(Build.VERSION.RELEASE);
        } catch (Exception ignored) { }

        StringBuilder sb = new StringBuilder();
        // The template follows SDK_INT rather than apiLevel. SDK 34 and up gets the Android 14
        // text, 31 to 33 share the a12 text with the ADB tip, and lower levels get the legacy
        // text. For example, SDK 33 with RELEASE "13" fills the a12 template with 13 and 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            sb.append(getString(R.string.log_init_env_a14, apiLevel, Build.VERSION.SDK_INT)).append("\n");
            sb.append(getString(R.string.log_init_tip_a14)).append("\n");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            sb.append(getString(R.string.log_init_env_a12, apiLevel, Build.VERSION.SDK_INT)).append("\n");
            sb.append(getString(R.string.log_init_tip_adb_lite)).append("\n");
        } else {
            sb.append(getString(R.string.log_init_env_legacy, apiLevel, Build.VERSION.SDK_INT)).append("\n");
            sb.append(getString(R.string.log_init_tip_adb_lite)).append("\n");
        }
        return sb.toString();
    }
}
