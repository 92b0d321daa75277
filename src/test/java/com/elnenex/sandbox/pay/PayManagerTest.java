/*
 * Takes one order through placement, payment and sync against the local server's billing. The
 * server first offers "vip_month". The listener records each payment's result code and each placed
 * order in events, and await polls every 100 ms, up to 100 times, while advancing the main looper,
 * then asserts its condition. The steps run in order: placeOrder yields the order, pay opens the
 * checkout and reports a pending result, and refreshPendingOrders leaves VIP off until the server
 * marks the order paid. After that a refresh grants VIP and stores the order with status 3.
 */
package com.elnenex.sandbox.pay;

import android.app.Activity;
import android.os.Looper;

import com.elnenex.sandbox.user.PretiumManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    private final List<Object> events = new ArrayList<>();

    /**
     * Sleeps before idling so that callbacks posted to the main thread from workers get run. The
     * final assert fails the test after about 10 s if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private PayManager.PayOrder storedOrder() {
        // Reads the first order saved in the device-side store, which here is the only one placed.
        return new PayOrderStore(org.robolectric.RuntimeEnvironment.getApplication()).getAllOrders().get(0);
    }

    @Test
    public void anOrderStaysUnpaidUntilThePaymentArrivesThenTheSyncGrantsVip() throws Exception {
        AppServer server = AppServer.start();
        server.billing.products.put("vip_month", new JSONObject().put("title", "VIP").put("titleEn", "VIP")
                .put("currency", "¥").put("price", 12.0).put("days", 31));
        PayManager pay = PayManager.getInstance();
        pay.setListener(new PayManager.PaymentListener() {
            @Override
            public void onPayment(PayManager.PayResult result, PayManager.PayResultInfo info) {
                events.add(result.resultCode);
            }

            @Override
            public void onPayOrder(PayManager.PayResult result, PayManager.PayOrder order) {
                events.add(order);
            }

            @Override
            public void onPayResult(PayManager.PayResult result, PayManager.PayOrder order) {
            }
        });
        pay.placeOrder("paypal", "vip_month");
        await(() -> events.size() == 1);
        PayManager.PayOrder order = (PayManager.PayOrder) events.get(0);
        // The order's amount comes from the product's price of 12.0, held as a float.
        assertEquals(12.0f, order.amount, 0f);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pay.pay(activity, order);
        // PayPal's checkout opens in the browser and the payment stays pending (6), the order unpaid
        await(() -> events.size() == 2);
        assertEquals(6, events.get(1));
        // The checkout URL uses the order id in upper case as its token.
        assertEquals("https://www.paypal.com/checkoutnow?token=" + order.orderId.toUpperCase(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        // With no payment on the server, a refresh followed by 1.5 s of waiting and a looper pass
        // must still leave VIP off.
        pay.refreshPendingOrders();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PretiumManager.getInstance().isActive());

        // Only after the server marks the order paid does the next refresh grant VIP.
        server.billing.markPaid(order.orderId);
        pay.refreshPendingOrders();
        await(() -> PretiumManager.getInstance().isActive());
        assertEquals(3, storedOrder().status);
    }
}
