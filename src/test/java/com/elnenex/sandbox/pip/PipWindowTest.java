/*
 * Exercises the floating window that appears once the user leaves the VM host screen.
 * leaveTheVMHost boots the VM, grants the overlay permission and takes the host through pause and
 * stop, after which the window is found among the window manager's views. Touches go straight to
 * the view, timed relative to t0, and the main looper advances 10 ms after each one, so a
 * gesture's speed comes from these times. The tests cover the menu, drags, edge snaps and fling
 * timing, the dismiss strip, maximise and close from the menu, a failed shutdown, rotation, the
 * VIP-only ball and granting the permission from the tips screen.
 */
package com.elnenex.sandbox.pip;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.ui.DisplayOverlayTipsActivity;
import com.elnenex.sandbox.ui.NoAdPayActivity;
import com.elnenex.sandbox.ui.VMHostActivity;
import com.elnenex.sandbox.ui.VMStartActivity;
import com.elnenex.sandbox.vm.NativeVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PipWindowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance and used as every event's down time; the time passed to touch
     * is an offset from it.
     */
    private final long t0 = SystemClock.uptimeMillis();

    /** The VM runs, its screen shows, and the user leaves it; the overlay permission is granted. */
    private ActivityController<VMHostActivity> leaveTheVMHost() {
        Robolectric.buildActivity(VMStartActivity.class).create(); // boots the VM
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(VMHostActivity.class).setup().pause().stop();
    }

    private List<View> windows() {
        // Every window added through the window manager, including the floating window and the
        // dismiss strip.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private PipWindowView pip() {
        for (View window : windows()) {
            if (window instanceof PipWindowView) {
                return (PipWindowView) window;
            }
        }
        return null;
    }

    private void touch(View view, int action, long time, int x, int y) {
        // metaState 0: no modifier keys.
        MotionEvent event = MotionEvent.obtain(t0, t0 + time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Lets the main thread run what the event posted before the next event is sent.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private void tapToShowTheMenu(PipWindowView pip) {
        // A down and an up 50 ms apart at (1, 1) make a tap. The extra 300 ms lets the menu finish
        // appearing, after which the title bar's alpha is 1.
        touch(pip, MotionEvent.ACTION_DOWN, 0, 1, 1);
        touch(pip, MotionEvent.ACTION_UP, 50, 1, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void leavingTheVMHostShowsTheWindowWithItsMenu_aDragMovesIt_aReleaseSnapsIt_aFlingOntoTheStripClosesIt() {
        ActivityController<VMHostActivity> host = leaveTheVMHost();
        PipWindowView pip = pip();
        assertNotNull(pip);
        tapToShowTheMenu(pip);
        assertEquals(1f, pip.findViewById(R.id.title_bar).getAlpha(), 0f);

        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) pip.getLayoutParams();
        int x = lp.x + lp.width / 2;
        int y = lp.y + lp.height / 2;
        int left = lp.x;
        touch(pip, MotionEvent.ACTION_DOWN, 100, x, y);
        // Two 50 px steps to the left move the window by exactly the finger's distance, so lp.x
        // drops by 100.
        touch(pip, MotionEvent.ACTION_MOVE, 110, x - 50, y);
        touch(pip, MotionEvent.ACTION_MOVE, 120, x - 100, y);
        assertEquals(left - 100, lp.x);
        // During the drag a separate window holding pip_dismiss_text must exist.
        boolean strip = false;
        for (View window : windows()) {
            strip |= window.findViewById(R.id.pip_dismiss_text) != null;
        }
        assertTrue(strip);
        // A move at the same point 280 ms after the last one brings the velocity to zero, so the
        // release that follows snaps the window instead of flinging it.
        touch(pip, MotionEvent.ACTION_MOVE, 400, x - 100, y); // held still: no fling
        touch(pip, MotionEvent.ACTION_UP, 410, x - 100, y);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, lp.x); // the left edge was the closest

        // Returning to the host removes the window; leaving the host again brings it back at its
        // last x.
        host.restart().resume();
        assertNull(pip());
        host.pause().stop();
        pip = pip();
        lp = (WindowManager.LayoutParams) pip.getLayoutParams();
        assertEquals(0, lp.x); // shown again where it was

        x = lp.x + lp.width / 2;
        y = lp.y + lp.height / 2;
        // Dragging straight down to 10 px above the screen's bottom and releasing there drops the
        // window onto the strip; after 1 s both it and the strip are gone.
        int bottom = app.getResources().getDisplayMetrics().heightPixels;
        touch(pip, MotionEvent.ACTION_DOWN, 1000, x, y);
        touch(pip, MotionEvent.ACTION_MOVE, 1010, x, (y + bottom) / 2);
        touch(pip, MotionEvent.ACTION_UP, 1020, x, bottom - 10);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(pip());
        for (View window : windows()) {
            assertNull(window.findViewById(R.id.pip_dismiss_text));
        }
    }

    /** A move's place some ms after the release: at least a quarter of its way is still ahead. */
    private void assertAQuarterOfTheWayAhead(WindowManager.LayoutParams lp, boolean vertical, int ms) {
        // Records the place at release, samples it again when ms has passed, and compares both
        // with the end place after 600 ms. For example, a snap from x 300 to 0 must still be at 75
        // or more at the sample, since |0 - 75| × 4 = 300.
        int from = vertical ? lp.y : lp.x;
        int now = from;
        // 5 ms steps up to 600 ms, longer than any move in this test, so the final read is where
        // the move ended.
        for (int t = 5; t <= 600; t += 5) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5)); // frame by frame
            if (t == ms) {
                now = vertical ? lp.y : lp.x;
            }
        }
        int to = vertical ? lp.y : lp.x;
        assertTrue(from + " " + now + " " + to, Math.abs(to - now) * 4 >= Math.abs(to - from));
    }

    @Test
    public void aSnapAFlingAndADropOntoTheStripFollowTheirCurves() {
        // With the choreographer paused, a frame runs only when the clock advances, so each 5 ms
        // idle yields one frame of the animation.
        ShadowChoreographer.setPaused(true); // frames come as the clock goes
        leaveTheVMHost();
        PipWindowView pip = pip();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) pip.getLayoutParams();
        int x = lp.x + lp.width / 2;
        int y = lp.y + lp.height / 2;
        touch(pip, MotionEvent.ACTION_DOWN, 0, x, y);
        touch(pip, MotionEvent.ACTION_MOVE, 10, x - 100, y);
        // Held still for 290 ms before the release, so this is a snap and not a fling.
        touch(pip, MotionEvent.ACTION_MOVE, 300, x - 100, y);
        touch(pip, MotionEvent.ACTION_UP, 310, x - 100, y);
        assertAQuarterOfTheWayAhead(lp, false, 100); // the snap to the left edge takes 225 ms

        x = lp.x + lp.width / 2;
        touch(pip, MotionEvent.ACTION_DOWN, 1000, x, y);
        // Six 10 px steps 20 ms apart give 0.5 px per ms to the right, which is slow enough to
        // count as a slow fling.
        for (int i = 1; i <= 6; i++) {
            touch(pip, MotionEvent.ACTION_MOVE, 1000 + 20 * i, x + 10 * i, y);
        }
        touch(pip, MotionEvent.ACTION_UP, 1130, x + 60, y);
        assertAQuarterOfTheWayAhead(lp, false, 150); // the slow fling to the right edge takes 350 ms

        x = lp.x + lp.width / 2;
        int bottom = app.getResources().getDisplayMetrics().heightPixels;
        touch(pip, MotionEvent.ACTION_DOWN, 2000, x, y);
        // The finger goes straight to 10 px above the bottom and is held there, so the release
        // drops the window off the screen vertically.
        touch(pip, MotionEvent.ACTION_MOVE, 2010, x, bottom - 10);
        touch(pip, MotionEvent.ACTION_MOVE, 2300, x, bottom - 10);
        touch(pip, MotionEvent.ACTION_UP, 2310, x, bottom - 10);
        assertAQuarterOfTheWayAhead(lp, true, 60); // the drop off the screen takes 175 ms
    }

    @Test
    public void maximiseTappedWhileTheMenuFadesOutGoesBackToTheVMHost() {
        leaveTheVMHost();
        PipWindowView pip = pip();
        tapToShowTheMenu(pip);
        // An ACTION_OUTSIDE at 400 ms starts the menu's fade-out; maximise is clicked while the
        // fade is still running.
        MotionEvent outside = MotionEvent.obtain(t0, t0 + 400, MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
        pip.dispatchTouchEvent(outside); // the menu starts to fade out
        outside.recycle();
        pip.findViewById(R.id.max).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(VMHostActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(pip());
    }

    @Test
    public void aFailedShutdownWithNoActivityLeftStillRestartsTheApp() {
        // With the host destroyed, no activity is left to show UI when the shutdown fails.
        leaveTheVMHost().destroy();
        PipWindowView pip = pip();
        tapToShowTheMenu(pip);
        pip.findViewById(R.id.close).performClick();
        // -1 makes the shutdown fail. The finally block puts 0 back so later tests are not
        // affected even if the click throws.
        NativeVM.shutdownResult = -1;
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        } finally {
            NativeVM.shutdownResult = 0;
        }
        // Within 2.5 s a restart dialog must appear and the process must be killed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(app.getString(R.string.dialog_title_restart),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aReleasedOrientationMonitorHearsTheDisplayNoMore() {
        List<Integer> changes = new ArrayList<>();
        // The subclass records every display change it hears. After register and then release,
        // switching to landscape must reach none of them.
        PipOrientationMonitor monitor = new PipOrientationMonitor(app) {
            @Override
            public void onDisplayChanged(int displayId) {
                changes.add(displayId);
            }
        };
        monitor.register();
        monitor.release();
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(getMainLooper()).idle();
        assertTrue(changes.isEmpty());
    }

    @Test
    public void theBallForAUserWithoutVIPAsksForVIPAndStaysOff() {
        leaveTheVMHost();
        PipWindowView pip = pip();
        tapToShowTheMenu(pip);
        pip.findViewById(R.id.ball).performClick();

        // The ball preference stays off for a user without VIP, and a dialog offers the VIP
        // upgrade instead; its right button opens NoAdPayActivity.
        assertFalse(app.getSharedPreferences("pip", 0).getBoolean("pip_def_ball", false));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.title).getRootView();
        assertEquals(app.getString(R.string.dialog_button_upgrade_vip),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.btn_right).performClick();
        assertEquals(NoAdPayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOverlayPermissionGrantedFromTheTipsShowsTheWindow() {
        Robolectric.buildActivity(VMStartActivity.class).create(); // boots the VM
        ActivityController<DisplayOverlayTipsActivity> tips = Robolectric.buildActivity(DisplayOverlayTipsActivity.class).setup();
        // The button opens the system overlay permission screen. Granting the permission and then
        // pausing and resuming the tips activity finishes it and shows the window.
        tips.get().findViewById(R.id.goto_settings).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        tips.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(tips.get().isFinishing());
        assertNotNull(pip());
    }

    @Test
    public void closeFromTheMenuShutsTheVMDown() {
        leaveTheVMHost();
        PipWindowView pip = pip();
        tapToShowTheMenu(pip);
        pip.findViewById(R.id.close).performClick();
        // Confirms the dialog's right button; the VM's call log must then hold "shutdown false",
        // the window must be gone and the success toast shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(NativeVM.calls.contains("shutdown false"));
        assertNull(pip());
        assertEquals(app.getString(R.string.sandbox_shutdown_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void maximiseFromTheMenuGoesBackToTheVMHost() {
        leaveTheVMHost();
        PipWindowView pip = pip();
        tapToShowTheMenu(pip);
        pip.findViewById(R.id.max).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent host = shadowOf(app).getNextStartedActivity();
        assertEquals(VMHostActivity.class.getName(), host.getComponent().getClassName());
        // The default of true makes this fail if launch_app is missing, so the host must be sent
        // false explicitly.
        assertFalse(host.getBooleanExtra("launch_app", true));
        assertNull(pip());
    }

    @Test
    public void aRotationKeepsTheWindowOnTheScreen() {
        leaveTheVMHost();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) pip().getLayoutParams();
        // The window's right edge before the rotation.
        int right = lp.x + lp.width;
        // as on a device, the system's configuration turns before the display reports the change
        Resources.getSystem().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        DisplayMetrics screen = new DisplayMetrics();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(screen);
        lp = (WindowManager.LayoutParams) pip().getLayoutParams();
        // After the rotation the window still sits at the right edge, now further right on the
        // wider screen, and stays inside the screen on both axes.
        assertTrue(lp.x + lp.width > right); // still at the right edge of the wider screen
        assertTrue(lp.x + lp.width <= screen.widthPixels);
        assertTrue(lp.y + lp.height <= screen.heightPixels);
    }
}
