/*
 * Starts page URIs through WMRouter's Router from a bare host activity and reads what was started
 * through Robolectric shadows. A guarded page first opens the login entry. It continues only after
 * a user is logged in and the login activity's result is delivered, with query parameters passed
 * on as typed extras. Other cases cover an unknown path logged as a 404, the update mission link,
 * and the guard on an AppCompatActivity host. Login goes through AccountManager.loginThirdParty
 * with a fresh username from AccountsTest, then waits until user info is present.
 */
package com.elnenex.sandbox.route;

import android.app.Activity;
import android.content.Intent;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.business.exchange.ExchangeCenterActivity;
import com.elnenex.sandbox.business.mission.MissionCenterTest;
import com.elnenex.sandbox.business.mission.MissionCenterActivity;
import com.elnenex.sandbox.ui.UserLoginEntryActivity;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.user.AccountsTest;
import com.sankuai.waimai.router.Router;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteRegistryTest {

    @Test
    public void guardedPageOpensAfterLoginWithTheQueryAsExtras() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With no user logged in, exchange_center is intercepted: the login entry is the only
        // activity started, and nothing is queued behind it.
        Router.startUri(host, "x8zs://page/exchange_center?from_source=test&count=3&id=7L");
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(UserLoginEntryActivity.class.getName(), login.getComponent().getClassName());
        assertNull(shadowOf(host).getNextStartedActivity());

        // Logging in by itself starts nothing; the guard resumes only once the login activity's
        // result arrives.
        AccountManager.getInstance().loginThirdParty("wechat", Collections.singletonMap("code", AccountsTest.newUsername()), response -> { });
        AccountsTest.waitFor(() -> AccountManager.getInstance().getUserInfo() != null);
        // A RESULT_OK with a logged-in user lets the original route go on to its page.
        shadowOf(host).receiveResult(login, Activity.RESULT_OK, null);
        Intent page = shadowOf(host).getNextStartedActivity();
        // The target component's package is checked as well as its class name.
        assertEquals("com.prirerix", page.getComponent().getPackageName());
        assertEquals(ExchangeCenterActivity.class.getName(), page.getComponent().getClassName());
        // Query values are converted by type: "test" stays a string, "3" is read as an int and
        // "7L" as the long 7.
        assertEquals("test", page.getStringExtra("from_source"));
        assertEquals(3, page.getIntExtra("count", 0));
        assertEquals(7L, page.getLongExtra("id", 0));
    }

    @Test
    public void unknownPageIsNotFound() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An unmatched path starts nothing; the only sign is a message under the "WMRouter" log
        // tag ending with the URI and ": 404".
        Router.startUri(host, "x8zs://page/nothing");
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("WMRouter").stream().anyMatch(log -> log.msg.endsWith("x8zs://page/nothing: 404")));
    }

    @Test
    public void updateLinkWithNoNewerVersionSaysAlreadyUpdated() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.startUri(host, "x8zs://page/mission/update?from_source=test");
        // With no newer version, the update link shows already_updated text somewhere in the host
        // window; MissionCenterTest.waitFor polls the view tree until that text appears.
        MissionCenterTest.waitFor(() -> MissionCenterTest.texts(host.getWindow().getDecorView()).contains(host.getString(R.string.already_updated)));
    }

    @Test
    public void loginRouteKeepsItsSourceAndTheGuardWaitsForTheResultOnAnAppCompatHost() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Router.startUri(host, "x8zs://page/login?from_source=Mine");
        // The login route forwards its from_source query value as an extra of the started login
        // activity.
        assertEquals("Mine", shadowOf(host).getNextStartedActivity().getStringExtra("from_source"));

        Router.startUri(host, "x8zs://page/mission_center");
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(UserLoginEntryActivity.class.getName(), login.getComponent().getClassName());
        AccountManager.getInstance().loginThirdParty("wechat", Collections.singletonMap("code", AccountsTest.newUsername()), response -> { });
        AccountsTest.waitFor(() -> AccountManager.getInstance().getUserInfo() != null);
        // Even with the user now logged in, the guarded page is not started before the login
        // result is delivered.
        assertNull(shadowOf(host).getNextStartedActivity());
        // With a user logged in, even a cancelled login result lets the guard open the mission
        // center.
        shadowOf(host).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(MissionCenterActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
