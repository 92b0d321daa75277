/*
 * Tests the mission center against the local AppServer's shop accounts and holds the helpers that
 * the exchange tests share. signIn logs in a fresh user and returns the shop account, whose coins
 * the tests compare before and after each action. waitFor alternates real sleeps with virtual
 * main-looper time, so both background requests and posted UI work get to run. texts and views
 * walk a view tree for its shown texts or for every view with an id. The tests cover the daily
 * sign-in, reported missions, missions that leave the app and pay on return, the share mission,
 * the sign-in day's look, the coins toast and headers reset from another thread.
 */
package com.elnenex.sandbox.business.mission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elnenex.sandbox.business.R;
import com.elnenex.sandbox.business.common.MissionToast;
import com.elnenex.sandbox.business.dialog.TipDialogActivity;
import com.elnenex.sandbox.business.mission.event.MissionManager;
import com.elnenex.sandbox.business.mission.view.CustomMissionSignInView;
import com.elnenex.sandbox.business.mission.view.icon.IconState;
import com.elnenex.sandbox.business.mission.view.icon.source.BasicIconSource;
import com.elnenex.sandbox.business.network.ApiClient;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.user.AccountsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import server.AppServer;
import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissionCenterTest {

    @Test
    public void missionCenterSignsInOnceADayAndShowsTheWeekAndGroups() throws Exception {
        ShopServer.Account shop = signIn();
        long before = shop.coins;
        // Opening the center signs in for today, so the coins rise once; opening it again below
        // must leave them where they are.
        Activity first = Robolectric.buildActivity(MissionCenterActivity.class).setup().get();
        waitFor(() -> texts(first.getWindow().getDecorView()).contains("Daily missions"));
        long signedIn = shop.coins;
        assertTrue(signedIn > before);
        List<String> texts = texts(first.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Day 1", "Day 7", "Share the app", String.valueOf(signedIn))));
        // today alone is drawn selected
        List<View> selected = new ArrayList<>();
        // Each of the seven day cells has a selected frame; exactly one of them is visible.
        views(first.getWindow().getDecorView(), R.id.fly_sign_in_selected, selected);
        assertEquals(7, selected.size());
        assertEquals(1, selected.stream().filter(v -> v.getVisibility() == View.VISIBLE).count());

        first.findViewById(R.id.tv_rule).performClick();
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        // The rules link starts TipDialogActivity; its recorded intent is built into a running
        // activity to read the text.
        Activity rules = Robolectric.buildActivity(TipDialogActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        assertTrue(texts(rules.getWindow().getDecorView()).contains("Rules"));

        Activity second = Robolectric.buildActivity(MissionCenterActivity.class).setup().get();
        waitFor(() -> texts(second.getWindow().getDecorView()).contains("Daily missions"));
        assertEquals(signedIn, shop.coins);
    }

    @Test
    public void reportedMissionPaysOnceAndTellsTheListeners() throws Exception {
        ShopServer.Account shop = signIn();
        long before = shop.coins;
        int[] outcomes = new int[2];
        MissionManager manager = MissionManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addCallback(new MissionManager.MissionEventCallback() {
            @Override
            public void onMissionFail() {
                outcomes[0]++;
            }

            @Override
            public void onMissionSuccess() {
                outcomes[1]++;
            }
        });
        // The first report pays 30 coins and calls onMissionSuccess; the same report again pays
        // nothing and calls onMissionFail, so each counter ends at 1.
        manager.requestTask("add_cs_group", "from=test");
        waitFor(() -> outcomes[1] == 1);
        assertEquals(before + 30, shop.coins);
        manager.requestTask("add_cs_group", "from=test");
        waitFor(() -> outcomes[0] == 1);
        assertEquals(before + 30, shop.coins);
    }

    @Test
    public void marketMissionOpensTheStorePageAndPaysOnReturn() throws Exception {
        // back after the 8 seconds that the route asks for
        missionViewPaysOnReturn("Rate us in the market", 2, "market://details?id=com.prirerix", 8);
    }

    @Test
    public void playerGroupMissionViewsTheServedGroupPageAndPaysAfterTheStay() throws Exception {
        missionViewPaysOnReturn("Join the player group", 1, "https://group.example/players", 3);
    }

    /** Taps the mission's "Go", checks the page that it views, comes back after the stay and sees it paid. */
    private static void missionViewPaysOnReturn(String title, int button, String page, int seconds) throws Exception {
        ShopServer.Account shop = signIn();
        Activity center = Robolectric.buildActivity(MissionCenterActivity.class).setup().get();
        waitFor(() -> texts(center.getWindow().getDecorView()).contains(title));
        long before = shop.coins;
        List<View> buttons = new ArrayList<>();
        views(center.getWindow().getDecorView(), R.id.item_tv_diary_btn, buttons);
        // button is the index of the mission's button among all item buttons in the tree, so it
        // follows the order in which the missions are drawn.
        buttons.get(button).performClick();
        Intent view = shadowOf(center).getNextStartedActivity();
        assertEquals(page, view.getDataString());

        // The stay passes in virtual time first, then the viewed page's result is delivered as
        // when the user comes back; only then are the 30 coins paid and "Done today" shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(center).receiveResult(view, Activity.RESULT_CANCELED, null);
        waitFor(() -> shop.coins == before + 30 && texts(center.getWindow().getDecorView()).contains("Done today"));
    }

    @Test
    public void shareMissionSharesThePromoteCodeAndLinkAndPays() throws Exception {
        ShopServer.Account shop = signIn();
        String code = AccountManager.getInstance().getUserInfo().promote_code;
        Activity center = Robolectric.buildActivity(MissionCenterActivity.class).setup().get();
        waitFor(() -> texts(center.getWindow().getDecorView()).contains("Share the app"));
        long before = shop.coins;
        List<View> buttons = new ArrayList<>();
        views(center.getWindow().getDecorView(), R.id.item_tv_diary_btn, buttons);
        buttons.get(0).performClick();
        // idle() runs the posted work that shows the share sheet, so ShadowDialog has it as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> shown = texts(sheet.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Share the app"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        sheet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share is started wrapped in an intent whose EXTRA_INTENT holds the send intent. Its
        // text must be the one shown in the sheet and must carry the user's promote code and an
        // invite link with that code.
        Intent send = shadowOf(center).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, shown.contains(text) && text.contains(code) && text.contains("https://app.example/download?invite_code=" + code));
        // The share mission pays 20 coins, where the other missions here pay 30.
        waitFor(() -> shop.coins == before + 20 && texts(center.getWindow().getDecorView()).contains("Done today"));
    }

    @Test
    public void aSignInDayRecycledFromTodayOrBackTakesItsOwnLook() {
        // One view is bound three times as a recycled row would be, with state 0, then 1, then 0
        // again, so each bind must undo what the one before set.
        CustomMissionSignInView day = new CustomMissionSignInView(RuntimeEnvironment.getApplication(), null);
        day.bindSignIn(IconState.create(0, new BasicIconSource()), "Day 1", "10");
        day.bindSignIn(IconState.create(1, new BasicIconSource()), "Day 2", "10");
        assertEquals(View.GONE, day.findViewById(R.id.fly_sign_in_selected).getVisibility());
        assertEquals(View.VISIBLE, day.findViewById(R.id.tv_sign_in_bottom).getVisibility());
        assertEquals(0xFFF7F2E6, ((ColorDrawable) day.findViewById(R.id.lly_sign_in).getBackground()).getColor());
        day.bindSignIn(IconState.create(0, new BasicIconSource()), "Day 1", "10");
        assertEquals(0xFF2B2318, ((TextView) day.findViewById(R.id.tv_sign_in_title)).getCurrentTextColor());
    }

    @Test
    public void coinsToastShowsTheCoinFigure() {
        Context context = RuntimeEnvironment.getApplication();
        MissionToast.showMissionToastWithCoins(context, "Signed in", "Day 1", "10", "10 coins");
        TextView figure = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_title);
        assertEquals("10", figure.getText().toString());
    }

    @Test
    public void shopRequestsKeepTheTokenWhileTheSignInSetsTheHeadersAgain() throws Exception {
        signIn();
        // A copy of the sign-in's headers is written back again and again from another thread
        // while the main thread makes 50 requests. Every request must still come back with the
        // expected message.
        Map<String, String> headers = new HashMap<>(ApiClient.getHeaders());
        AtomicBoolean done = new AtomicBoolean();
        Thread refresh = new Thread(() -> {
            while (!done.get()) {
                ApiClient.setHeaders(headers);
            }
        });
        refresh.start();
        try {
            for (int i = 0; i < 50; i++) {
                assertEquals("", ApiClient.getMissionApi().getMissionRule().blockingFirst().getMessage());
            }
        } finally {
            // done is set in finally, so the writer thread stops and is joined even when an
            // assertion fails and no thread runs on into the next test.
            done.set(true);
            refresh.join();
        }
    }

    /** Signs a new user in as the sign-in pages do (the token, then the profile); answers the user's shop account. */
    public static ShopServer.Account signIn() throws Exception {
        // A fresh username serves as the login code, so each call makes a new user; the shop
        // account is keyed by the login type and that code joined with an underscore.
        String code = AccountsTest.newUsername();
        AccountManager.getInstance().loginThirdParty("wechat", Collections.singletonMap("code", code), r -> AccountManager.getInstance().refreshUserInfo());
        // The login callback loads the profile, so a nonzero user id shows that both the token
        // step and the profile step are done.
        waitFor(() -> AccountManager.getInstance().getUserInfo() != null && AccountManager.getInstance().getUserInfo().id != 0);
        return AppServer.start().shop.account("wechat_" + code);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 25 ms of real sleep plus 50 ms of virtual looper time, about 5 real
        // seconds, before the last check fails with "timed out".
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown TextViews count, so hidden text never satisfies a check; isShown also looks
        // at ancestors, so the children of a hidden group drop out too.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static void views(View view, int id, List<View> found) {
        // The root itself is collected when it matches, and the walk keeps going below a match, so
        // nested views with the same id are all found in tree order.
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }
}
