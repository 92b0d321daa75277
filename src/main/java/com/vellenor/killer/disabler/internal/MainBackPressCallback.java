/*
 * Back-press handler for MainActivity. It closes the wizard if it is open; otherwise, in Android
 * 14 mode with the ADB fallback on, it triggers that fallback.
 */
package com.vellenor.killer.disabler.internal;

import androidx.activity.OnBackPressedCallback;

import com.vellenor.killer.disabler.ui.MainActivity;

public final class MainBackPressCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public MainBackPressCallback(MainActivity activity) {
        // Starts disabled, so it receives no back presses until it is enabled.
        super(false);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        MainOverlayController controller = activity.controller;
        if (controller == null) return;
        OverlayState state = controller.uiState;
        if (state == null) return;
        // An open wizard takes priority over the Android 14 branch.
        if (state.wizardOpen) {
            controller.closeWizard();
            return;
        }
        // In Android 14 native mode with the ADB fallback off, back is swallowed and nothing happens.
        if (state.a14Mode) {
            if (state.adbFallback) {
                controller.triggerA14Fallback(false);
            }
        }
    }
}
