/*
 * Robolectric test of the VIP purchase screen against the local AppServer. It adds one product,
 * waits for the offer list and orders that offer over the channel checked in the radio group. It
 * then checks the stored order and the VIP status before and after the server marks that order
 * paid.
 */
package com.elnenex.sandbox.ui;

import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.pay.PayManager;
import com.elnenex.sandbox.pay.PayOrderStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoAdPayActivityTest {
    /**
     * Polls up to 100 times, sleeping 100 ms and draining the main looper each round, so
     * background work gets about ten seconds to post its result; the final assert fails if the
     * condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theChosenOfferIsOrderedThroughTheChosenChannelAndVipFollowsThePayment() throws Exception {
        AppServer server = AppServer.start();
        server.billing.products.put("vip_year", new JSONObject().put("title", "VIP year").put("titleEn", "VIP year")
                .put("currency", "$").put("price", 30.0).put("days", 366));
        ActivityController<NoAdPayActivity> controller = Robolectric.buildActivity(NoAdPayActivity.class).setup();
        NoAdPayActivity screen = controller.get();
        ListView offers = screen.findViewById(R.id.offer_list);
        await(() -> offers.getAdapter().getCount() == 1);
        // An offer row is the title, two spaces, then the currency and the price as a double: "VIP
        // year", "$" and 30.0 give "VIP year  $30.0".
        assertEquals("VIP year  $30.0", offers.getAdapter().getItem(0));

        offers.setItemChecked(0, true);
        ((RadioGroup) screen.findViewById(R.id.pay_channels)).check(R.id.pay_alipay);
        screen.findViewById(R.id.pay_button).performClick();
        await(() -> screen.getString(R.string.pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The payment ends with the failure toast, yet the order is already stored locally with
        // the chosen channel and status 0.
        List<PayManager.PayOrder> orders = new PayOrderStore(screen).getAllOrders();
        assertEquals("alipay", orders.get(0).payType);
        assertEquals(0, orders.get(0).status);
        TextView status = screen.findViewById(R.id.vip_status);
        assertEquals(screen.getString(R.string.pay_vip_inactive), status.getText().toString());

        server.billing.markPaid(orders.get(0).orderId);
        // Pausing and resuming makes the screen query the status again, now that the server holds
        // the order as paid.
        controller.pause().resume();
        await(() -> screen.getString(R.string.pay_vip_active).equals(status.getText().toString()));
    }
}
