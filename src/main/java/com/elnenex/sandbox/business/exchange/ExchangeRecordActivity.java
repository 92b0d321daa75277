/*
 * Pages through the user's exchange orders. The adapter's load-more module drives paging, and the
 * refresh layout reloads page 1. Every request goes through load. Its answer decides whether the
 * page replaces or extends the list, whether paging may go on, and whether the empty or error
 * layout shows. The field page holds the page number the server last returned, so the next
 * load-more asks for the one after it.
 */
package com.elnenex.sandbox.business.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.elnenex.sandbox.business.R;
import com.elnenex.sandbox.business.base.BaseActivity;
import com.elnenex.sandbox.business.databinding.ActivityExchangeRecordBinding;
import com.elnenex.sandbox.business.exchange.model.ExchangeOrder;
import com.elnenex.sandbox.business.exchange.model.PageWrapper;
import com.elnenex.sandbox.business.model.WrapperResponseModel;
import com.elnenex.sandbox.business.network.ApiClient;
import com.elnenex.sandbox.business.network.BaseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's exchange orders, newest first, a page at a time as the list reaches its end; a row
 * opens the order's result screen.
 */
public class ExchangeRecordActivity extends BaseActivity {
    private ActivityExchangeRecordBinding binding;
    private final RecordAdapter adapter = new RecordAdapter();
    /**
     * This is the page number from the last successful answer, not from the last request; a failed
     * request leaves it unchanged, so a retry asks for the same page again.
     */
    private int page;

    static class RecordAdapter extends BaseQuickAdapter<ExchangeOrder, BaseViewHolder> implements LoadMoreModule {
        RecordAdapter() {
            super(android.R.layout.simple_list_item_2);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, ExchangeOrder order) {
            // Rows without a SKU fall back to the order number as their title.
            holder.setText(android.R.id.text1, order.getSku() == null ? order.getOrder_no() : order.getSku().getName());
            // The second line reads the order number, the price spent shown with a minus sign, and
            // the formatted trade time.
            holder.setText(android.R.id.text2, order.getOrder_no() + "  -" + order.getTotal_price() + "  "
                    + ExchangeHelper.Companion.formatTime(order.getTrade_time()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_exchange_record);
        binding.tvTitle.setText(R.string.business_exchange_record);
        binding.ivBack.setOnClickListener(v -> finish());
        binding.ivMenu.setOnClickListener(v -> ExchangeHelper.Companion.openCustomService(this));
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> startActivity(
                new Intent(this, ExchangeResultActivity.class).putExtra("order", adapter.getItem(position))));
        // Example: after the first answer sets page to 1, reaching the end of the list calls
        // load(2).
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> load(page + 1));
        // Paging belongs to the adapter's load-more module; the refresh layout only handles
        // pull-to-refresh of page 1.
        binding.smartRefreshLayout.setEnableLoadMore(false);
        binding.smartRefreshLayout.setOnRefreshListener(v -> load(1));
        binding.layoutError.getRoot().setOnClickListener(v -> {
            binding.pbLoading.setVisibility(View.VISIBLE);
            load(1);
        });
        load(1);
    }

    private void load(int wanted) {
        ApiClient.getAwardApi().getOrders(wanted)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<WrapperResponseModel<PageWrapper>>() {
                    @Override
                    public void onSuccess(WrapperResponseModel<PageWrapper> data) {
                        done(false);
                        PageWrapper wrapper = data.getData();
                        page = wrapper.page;
                        // A page at or below 1 replaces the list, so a refresh drops the older
                        // pages; later pages are appended when they carry a list.
                        if (page <= 1) {
                            adapter.setNewInstance(wrapper.list);
                        } else if (wrapper.list != null) {
                            adapter.addData(wrapper.list);
                        }
                        binding.layoutEmpty.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                        // loadMoreEnd(true) stops further load-more calls once the server says
                        // there are no more pages.
                        if (wrapper.has_more) {
                            adapter.getLoadMoreModule().loadMoreComplete();
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd(true);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        // The full-screen error shows only when nothing is listed; a failed later
                        // page keeps the list and marks the load-more footer as failed.
                        done(adapter.getData().isEmpty());
                        adapter.getLoadMoreModule().loadMoreFail();
                    }
                });
    }

    private void done(boolean failed) {
        binding.pbLoading.setVisibility(View.GONE);
        // Ends pull-to-refresh at once, reports success as the opposite of failed, and never flags
        // that there is no more data.
        binding.smartRefreshLayout.finishRefresh(0, !failed, Boolean.FALSE);
        binding.layoutError.getRoot().setVisibility(failed ? View.VISIBLE : View.GONE);
    }
}
