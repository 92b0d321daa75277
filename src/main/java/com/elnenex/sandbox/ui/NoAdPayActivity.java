/*
 * Runs the VIP purchase screen around the PayManager singleton and EventBus. onCreate records the
 * visit, registers for events, sets itself as the payment listener and asks PretiumManager for the
 * offers. The offers arrive as a ServerListHolder and fill a single-choice list kept in step with
 * mOffers. Paying goes from order to payment to server query: onPayOrder starts the payment for a
 * created order, onPayment queries its result, and a paid order triggers a refresh of pending
 * orders. VIP status changes arrive as a PretiumStatusHolder and update the status text.
 */
package com.elnenex.sandbox.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.analytics.AnalyticsManager;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.model.TutorialModel;
import com.elnenex.sandbox.pay.PayManager;
import com.elnenex.sandbox.user.PretiumManager;
import com.elnenex.sandbox.user.UserProfile;
import com.elnenex.sandbox.user.data.PretiumStatusHolder;
import com.elnenex.sandbox.user.data.ServerListHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP purchase screen: the offers from the server, a pay channel, and the order flow of
 * PayManager; pending orders are synced each time the screen comes back.
 */
public class NoAdPayActivity extends Activity implements PayManager.PaymentListener {
    /**
     * Parallel to the adapter's rows: entry i is the offer shown at row i, which placeOrder relies
     * on.
     */
    private final List<ServerApi.PretiumItem> mOffers = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView mOfferList;
    private RadioGroup mChannels;
    private TextView mStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_ad_pay);
        mStatusView = findViewById(R.id.vip_status);
        mChannels = findViewById(R.id.pay_channels);
        mOfferList = findViewById(R.id.offer_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        mOfferList.setAdapter(mAdapter);
        findViewById(R.id.pay_button).setOnClickListener(v -> placeOrder());
        // String.valueOf turns a missing from_source into the text null instead of failing.
        AnalyticsManager.getInstance().track("vip_page_show", "from", String.valueOf(getIntent().getStringExtra("from_source")));
        TutorialModel.getInstance().markVipPageVisited();
        UserProfile.recordVipPageEnter(this);
        EventBus.getDefault().register(this);
        // PayManager keeps this listener until onDestroy removes it.
        PayManager.getInstance().setListener(this);
        PretiumManager.getInstance().requestPretiumList();
        showStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first, so orders still pending are
        // checked again.
        PayManager.getInstance().refreshPendingOrders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        PayManager.getInstance().removeListener(this);
    }

    private void showStatus() {
        mStatusView.setText(PretiumManager.getInstance().isActive() ? R.string.pay_vip_active : R.string.pay_vip_inactive);
    }

    private void placeOrder() {
        int offer = mOfferList.getCheckedItemPosition();
        // -1 means no row is checked; the upper bound covers a list that a failed reload has
        // emptied.
        if (offer < 0 || offer >= mOffers.size()) {
            Toast.makeText(this, R.string.pay_choose_offer, Toast.LENGTH_SHORT).show();
            return;
        }
        int channel = mChannels.getCheckedRadioButtonId();
        // Any channel other than the WeChat or PayPal buttons, including no selection, pays with
        // alipay.
        String payType = channel == R.id.pay_wechat ? "wechat" : channel == R.id.pay_paypal ? "paypal" : "alipay";
        PayManager.getInstance().placeOrder(payType, mOffers.get(offer).id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOffers(ServerListHolder holder) {
        // Both lists are cleared before the null check, so a failed load leaves an empty list
        // instead of stale offers.
        mOffers.clear();
        mAdapter.clear();
        if (holder.items == null) {
            Toast.makeText(this, R.string.pay_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        for (ServerApi.PretiumItem item : holder.items) {
            mOffers.add(item);
            // A row is the title, two spaces, then currency and price with nothing between them;
            // for example, title Month, currency $ and price 3 show as "Month  $3".
            mAdapter.add(item.title + "  " + item.currency + item.price);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPretiumStatus(PretiumStatusHolder holder) {
        showStatus();
    }

    @Override
    public void onPayOrder(PayManager.PayResult result, PayManager.PayOrder order) {
        // Only a zero result code goes on to pay; any other code ends with the failure toast.
        if (result.resultCode == 0) {
            PayManager.getInstance().pay(this, order);
        } else {
            Toast.makeText(this, R.string.pay_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** A paid or pending payment is checked with the server; others end here. */
    @Override
    public void onPayment(PayManager.PayResult result, PayManager.PayResultInfo info) {
        // info is required as well, and without it even a success ends in the failure toast.
        if ((result.resultCode == 0 || result.resultCode == 6) && info != null) {
            PayManager.getInstance().queryPayResult(info);
        } else {
            Toast.makeText(this, R.string.pay_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** The order's server status: 3 paid, which the sync turns into VIP. */
    @Override
    public void onPayResult(PayManager.PayResult result, PayManager.PayOrder order) {
        // Any other status, or a missing order, leaves the screen unchanged and shows no message.
        if (order != null && order.status == 3) {
            PayManager.getInstance().refreshPendingOrders();
        }
    }
}
