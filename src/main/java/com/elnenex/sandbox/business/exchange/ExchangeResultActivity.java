/*
 * Fills the result layout from an ExchangeOrder parcelled into the intent. With no order, it only
 * wires the back button and hides the loading and error overlays, so the layout keeps its own
 * texts.
 */
package com.elnenex.sandbox.business.exchange;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.elnenex.sandbox.business.R;
import com.elnenex.sandbox.business.base.BaseActivity;
import com.elnenex.sandbox.business.databinding.ActivityExchangeResultBinding;
import com.elnenex.sandbox.business.exchange.model.ExchangeOrder;

/**
 * The order an exchange made (extra "order"): the good, its price, the order number and time and
 * the code it gave.
 */
public class ExchangeResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityExchangeResultBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_exchange_result);
        ExchangeOrder order = getIntent().getParcelableExtra("order");
        binding.ivBack.setOnClickListener(v -> finish());
        binding.pbLoading.setVisibility(View.GONE);
        binding.layoutError.getRoot().setVisibility(View.GONE);
        if (order == null) {
            return;
        }
        binding.tvExchangeResult.setText(R.string.business_exchange_success);
        // The SKU's name, price and rule are set only when the order carries a SKU; otherwise
        // those views keep their layout text.
        if (order.getSku() != null) {
            binding.tvSkuName.setText(order.getSku().getName());
            binding.tvSkuPrice.setText(String.valueOf(order.getSku().getPrice()));
            binding.tvSkuRule.setText(order.getSku().getRule());
        }
        // The coin figure is the order's total price, separate from the SKU's own price above.
        binding.tvSkuCoin.setText(String.valueOf(order.getTotal_price()));
        binding.tvOrderNum.setText(order.getOrder_no());
        binding.tvOrderTime.setText(ExchangeHelper.Companion.formatTime(order.getTrade_time()));
        // Both the label and the value of the code come from the order, so each exchange names its
        // own code.
        binding.tvSecretLabel.setText(order.getCode_name());
        binding.tvSecret.setText(order.getCode_value());
    }
}
