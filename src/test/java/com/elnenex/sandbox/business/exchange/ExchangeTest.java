/*
 * Tests the exchange screens against the shop account that MissionCenterTest.signIn creates. The
 * tests set the account's coins directly and read them back after the screens act. The first test
 * checks that the center shows the balance and goods, caches the balance under "money" in
 * SpHelper, and updates a like. The second orders a gift through the detail screen, checks the
 * coins, the result screen and the record, then has a second order refused. Finally it checks that
 * the next signed-in user sees neither the record nor the coins.
 */
package com.elnenex.sandbox.business.exchange;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elnenex.sandbox.business.R;
import com.elnenex.sandbox.business.common.SpHelper;
import com.elnenex.sandbox.business.exchange.model.GameBenefit;
import com.elnenex.sandbox.business.mission.MissionCenterActivity;
import com.elnenex.sandbox.user.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.ShopServer;

import static com.elnenex.sandbox.business.mission.MissionCenterTest.signIn;
import static com.elnenex.sandbox.business.mission.MissionCenterTest.texts;
import static com.elnenex.sandbox.business.mission.MissionCenterTest.views;
import static com.elnenex.sandbox.business.mission.MissionCenterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

    @Test
    public void exchangeCenterShowsTheBalanceAndGoodsAndCountsALike() throws Exception {
        ShopServer.Account shop = signIn();
        shop.coins = 120;
        Activity center = Robolectric.buildActivity(ExchangeCenterActivity.class).setup().get();
        View root = center.getWindow().getDecorView();
        // The center loads its data off the main thread, so the test polls until the goods are
        // drawn before asserting on them.
        waitFor(() -> texts(root).contains("Game gift pack"));
        assertTrue(texts(root).containsAll(List.of("120", "Rare skin", "500")));
        assertEquals(120L, SpHelper.getInstance(center).get("money", 0L));

        List<View> likes = new ArrayList<>();
        // The like icons are gathered again on every poll because the list may rebind its rows;
        // the wait ends when the first row's icon is visible.
        waitFor(() -> {
            likes.clear();
            views(root, R.id.iv_like, likes);
            return !likes.isEmpty() && likes.get(0).getVisibility() == View.VISIBLE;
        });
        likes.get(0).performClick();
        waitFor(() -> texts(root).contains("Liked") && texts(root).contains("1"));
    }

    @Test
    public void exchangeOrdersWhenCoinsSufficeAndTheRecordListsIt() throws Exception {
        ShopServer.Account shop = signIn();
        shop.coins = 60;
        Activity center = Robolectric.buildActivity(ExchangeCenterActivity.class).setup().get();
        // A price of 50 against 60 coins lets exactly one order go through: 60 - 50 leaves 10,
        // below the price for the second attempt.
        GameBenefit gift = new GameBenefit(1, "Game gift pack", 50, null, 0);

        Activity detail = openDetail(center, gift);
        detail.findViewById(R.id.tv_exchange_award).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent result = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExchangeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(10, shop.coins);
        // A successful order also finishes the center, yet the center can still serve as the
        // source for the detail opened below.
        assertTrue(center.isFinishing());
        Activity resultScreen = Robolectric.buildActivity(ExchangeResultActivity.class, result).setup().get();
        String orderNo = ((android.widget.TextView) resultScreen.findViewById(R.id.tv_order_num)).getText().toString();
        assertTrue(orderNo.startsWith("X8"));

        Activity record = Robolectric.buildActivity(ExchangeRecordActivity.class).setup().get();
        waitFor(() -> texts(record.getWindow().getDecorView()).contains("Game gift pack"));

        Activity poor = openDetail(center, gift);
        poor.findViewById(R.id.tv_exchange_award).performClick();
        waitFor(() -> texts(poor.getWindow().getDecorView()).contains("Not enough coins"));
        // A refused order shows a message on the detail screen, starts no result screen and leaves
        // the coins at 10.
        assertNull(shadowOf(poor).getNextStartedActivity());
        assertEquals(10, shop.coins);

        // the next user signed in on this device has neither these coins nor this order
        AccountManager.getInstance().logout();
        ShopServer.Account other = signIn();
        // After logout and a fresh signIn, the record shows its empty layout. The mission center
        // then shows the new account's own coins while the first account keeps its 10.
        Activity otherRecord = Robolectric.buildActivity(ExchangeRecordActivity.class).setup().get();
        waitFor(() -> otherRecord.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        Activity missions = Robolectric.buildActivity(MissionCenterActivity.class).setup().get();
        waitFor(() -> texts(missions.getWindow().getDecorView()).contains("Daily missions"));
        assertTrue(other.coins > 0 && texts(missions.getWindow().getDecorView()).contains(String.valueOf(other.coins)));
        assertEquals(10, shop.coins);
    }

    private static Activity openDetail(Activity from, GameBenefit benefit) {
        // startActivity only records the intent on the source's shadow; it is taken back here and
        // built into a running ExchangeDetailActivity.
        ExchangeDetailActivity.Companion.startActivity(from, benefit, "test", true);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ExchangeDetailActivity.class, intent).setup().get();
    }
}
