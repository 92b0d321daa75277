/*
 * Robolectric tests of the VM screens. They cover starting an installed app through
 * VMStartActivity into VMHostActivity and its navigation bar, settings reaching VMEngine, and the
 * ad gate before hiding an app. They also cover the navigation bar's mode 4 animation, its mode
 * switching and its landscape placement. The VM is booted by creating a bare VMStartActivity, and
 * NativeVM.calls records the commands the screens send, which the tests search as strings.
 */
package com.elnenex.sandbox.ui;

import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.vm.NativeVM;
import com.elnenex.sandbox.vm.VMEngine;
import com.elnenex.sandbox.vm.db.AppListDao;
import com.elnenex.sandbox.widget.NavigationBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VMScreensTest {

    @Test
    public void vmStartActivityStartsTheAppAndShowsTheVMScreenWithItsNavigationBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(VMStartActivity.class).create(); // boots the VM
        File apk = File.createTempFile("game", ".apk");
        Files.write(apk.toPath(), new byte[]{1});
        // The package is installed straight into NativeVM from a one-byte temp APK, so only the
        // start path is exercised.
        NativeVM.installPackage("com.example.game", apk);
        shadowOf(app).clearNextStartedActivities();

        // With a pkg extra, VMStartActivity starts VMHostActivity for that package; earlier starts
        // were cleared, so this intent is the next one.
        Robolectric.buildActivity(VMStartActivity.class, new Intent().putExtra("pkg", "com.example.game")).create();
        Intent host = shadowOf(app).getNextStartedActivity();
        assertEquals(VMHostActivity.class.getName(), host.getComponent().getClassName());
        ActivityController<VMHostActivity> controller = Robolectric.buildActivity(VMHostActivity.class, host).setup();
        assertTrue(NativeVM.calls.contains("launch com.example.game"));
        assertTrue(VMEngine.getInstance().isInPVMHost());
        // no overlay permission: the tips ask for it, the first time only
        assertEquals(DisplayOverlayTipsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A second host setup must start nothing, because the overlay tips show only once.
        Robolectric.buildActivity(VMHostActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The bar's buttons sit in the rot0 layout: home sends the key call, and menu opens the
        // settings screen.
        controller.get().findViewById(R.id.rot0).findViewById(R.id.home).performClick();
        assertTrue(NativeVM.calls.contains("key 3 0"));
        controller.get().findViewById(R.id.rot0).findViewById(R.id.menu).performClick();
        assertEquals(VMSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().findViewById(R.id.rot0).getParent() instanceof NavigationBarView);
    }

    @Test
    public void aSettingChangedOnTheSettingScreenReachesTheEngine() {
        VMSettingActivity activity = Robolectric.buildActivity(VMSettingActivity.class).setup().get();
        ((CompoundButton) activity.findViewById(R.id.vm_setting_camera)).setChecked(true);
        // Checking the camera box forwards the setting to NativeVM and also updates the engine's
        // own state.
        assertTrue(NativeVM.calls.contains("setting camera=true"));
        assertTrue(VMEngine.getInstance().isCameraEnabled());
    }

    @Test
    public void hidingAnAppWithNoAdConfiguredActsAtOnceAndIsSaved() throws Exception {
        Robolectric.buildActivity(VMStartActivity.class).create(); // boots the VM
        File apk = File.createTempFile("game", ".apk");
        Files.write(apk.toPath(), new byte[]{1});
        // The app is installed through VMEngine, and the hide screen's list then holds it as its
        // first row.
        VMEngine.getInstance().installPackage(RuntimeEnvironment.getApplication(), "com.example.game", apk);
        VMHideManageActivity activity = Robolectric.buildActivity(VMHideManageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.vm_app_list);
        // The row is built straight from the adapter rather than from a laid-out list.
        View row = list.getAdapter().getView(0, null, list);
        CheckBox hide = row.findViewById(R.id.hide);
        // the ad gate: no ad types for "hide_app", so no ad starts and the box toggles at once
        assertFalse(activity.onPreCheck((VMEngine.AppInfo) list.getAdapter().getItem(0), hide));
        hide.setChecked(true);
        // Once the box is checked, the hide flag is stored for the package in AppListDao.
        assertTrue(new AppListDao(activity).findAppByPackage("com.example.game").hide);
    }

    @Test
    public void inMode4TheIndicatorLeavesTheWayItCameIn() {
        for (boolean rotated : new boolean[]{false, true}) {
            NavigationBarView bar = new NavigationBarView(RuntimeEnvironment.getApplication());
            // Each pass sets mode 4 upright and then rotated; a rotated bar uses the rot90 layout.
            bar.setMode(4, rotated);
            bar.expand();
            Animation out = bar.findViewById(rotated ? R.id.rot90 : R.id.rot0).findViewById(R.id.indicator).getAnimation();
            // The indicator is sized 10 by 10 inside a 100 by 100 parent, and the animation is
            // sampled 500 ms after a start time of 0.
            out.initialize(10, 10, 100, 100);
            out.setStartTime(0);
            Transformation end = new Transformation();
            out.getTransformation(500, end);
            float[] values = new float[9];
            // Reads the translation out of the transformation's 3 by 3 matrix.
            end.getMatrix().getValues(values);
            // the hide brings it in along Y (along X when rotated): four of its sizes
            assertEquals(rotated ? 40f : 0f, values[Matrix.MTRANS_X], 0.01f);
            assertEquals(rotated ? 0f : 40f, values[Matrix.MTRANS_Y], 0.01f);
        }
    }

    @Test
    public void backFromMode4ToMode1TheButtonsStayShown() {
        VMHostActivity host = Robolectric.buildActivity(VMHostActivity.class).setup().get();
        NavigationBarView bar = (NavigationBarView) host.findViewById(R.id.rot0).getParent();
        View buttons = host.findViewById(R.id.rot0).findViewById(R.id.nav_buttons);
        bar.setMode(4, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000)); // the buttons hide 2 s after they show
        // The buttons must still be visible 3 s after switching back to mode 1, which happens
        // before the hide runs, so the hide queued in mode 4 has no effect.
        bar.setMode(1, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, buttons.getVisibility());

        bar.setMode(4, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000)); // hidden
        // Once the buttons are hidden, switching to mode 1 must show them again at once, without
        // idling.
        bar.setMode(1, false);
        assertEquals(View.VISIBLE, buttons.getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheNavigationBarStandsAtTheSide() {
        // The land qualifier makes the host put the bar at the side: rot90 shown, rot0 gone.
        VMHostActivity host = Robolectric.buildActivity(VMHostActivity.class).setup().get();
        assertEquals(View.VISIBLE, host.findViewById(R.id.rot90).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.rot0).getVisibility());
    }
}
