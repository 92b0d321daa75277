/*
 * Robolectric tests of the splash screen's EULA gate. The first start shows the agreement dialog;
 * agreeing stores the flag, posts one EulaEvent and moves on to MainActivity. A later start goes
 * straight on, and declining finishes the splash without starting anything.
 */
package com.elnenex.sandbox.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.app.AppConfig;
import com.elnenex.sandbox.model.apps.EulaEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Collects EulaEvents while the test is registered on the default EventBus, so the list's size
     * shows how many were posted.
     */
    private final List<EulaEvent> eulaEvents = new ArrayList<>();

    @Subscribe
    public void onEulaEvent(EulaEvent event) {
        eulaEvents.add(event);
    }

    @Test
    public void agreeingToTheEulaOpensTheMainScreenAndLaterStartsSkipIt() {
        // Registration must come before the splash so that the event posted on agreeing is caught.
        EventBus.getDefault().register(this);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The latest dialog is read only after the main looper has been drained.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog eula = ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        assertEquals(splash.getString(R.string.dialog_title_eula), ((TextView) eula.findViewById(R.id.title)).getText().toString());

        eula.findViewById(R.id.btn_right).performClick();
        assertTrue(AppConfig.isEulaAgreed());
        assertEquals(1, eulaEvents.size());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // agreed once: the next start goes straight on
        SplashActivity again = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog click happens here: the agreement stored earlier in this test is enough for
        // the splash to start MainActivity.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void decliningTheEulaEndsTheApp() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(AppConfig.isEulaAgreed());
        // Declining leaves the flag unset and starts no activity; it only finishes the splash.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
