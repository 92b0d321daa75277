/*
 * Shows the coin exchange center: a grid of game benefits, the user's coin balance,
 * pull-to-refresh, a retry panel for failed loads and like toggles. onCreate wires the views and
 * adapter callbacks, then creates the view model, observes its loading, failure, award-info and
 * like-info data, and issues the first request. Award info updates the shown balance, the adapter
 * and the cached "money" value, and then asks for the like state of the listed benefit ids.
 * Exchange-success events go to the view model and close the page, and finished missions reload
 * the data. The EventBus and MissionManager registrations from onCreate are undone in onDestroy.
 */
package com.elnenex.sandbox.business.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.elnenex.sandbox.business.R;
import com.elnenex.sandbox.business.base.BaseActivity;
import com.elnenex.sandbox.business.base.mvvm.APIViewModelFactory;
import com.elnenex.sandbox.business.event.ExchangeAwardSuccessEvent;
import com.elnenex.sandbox.business.common.ImageBindings;
import com.elnenex.sandbox.business.common.PageToast;
import com.elnenex.sandbox.business.common.SpHelper;
import com.elnenex.sandbox.business.databinding.ActivityExchangeCenterBinding;
import com.elnenex.sandbox.business.exchange.adapter.ExchangeCenterAdapter;
import com.elnenex.sandbox.business.exchange.model.GameBenefit;
import com.elnenex.sandbox.business.exchange.model.HaveLikeBodyBean;
import com.elnenex.sandbox.business.exchange.viewmodel.ExchangeCenterViewModel;
import com.elnenex.sandbox.business.mission.MissionCenterActivity;
import com.elnenex.sandbox.business.mission.event.MissionManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExchangeCenterActivity extends BaseActivity
		implements MissionManager.MissionEventCallback {

	private ActivityExchangeCenterBinding binding;
	private ExchangeCenterViewModel viewModel;
	private final ExchangeCenterAdapter adapter = new ExchangeCenterAdapter();


	@Override
	public void finish() {
		// A launch with the "noTransition" extra set to true closes without an exit animation,
		// matching the suppressed enter animation in onCreate.
		super.finish();
		if (getIntent().getBooleanExtra("noTransition", false)) {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getIntent().getBooleanExtra("noTransition", false)) {
			overridePendingTransition(0, 0);
		}
		super.onCreate(savedInstanceState);
		binding = ActivityExchangeCenterBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());

		binding.ivBack.setOnClickListener(v -> onBackPressed());
		ImageBindings.applyTitleScale(binding.tvTitle);
		ImageBindings.applyTitleScale(binding.tvHotGameBenefit);

		binding.tvExchangeRecord.setOnClickListener(v -> {
			Intent intent = new Intent(this, ExchangeRecordActivity.class);
			startActivity(intent);
		});

		// Shows the cached balance, or 0 when nothing is stored, until the server answer replaces
		// it and rewrites the cache.
		binding.tvMyCoin.setText(String.valueOf(SpHelper.getInstance(this).get("money", 0L)));

		binding.tvEarnCoin.setOnClickListener(v -> {
			Intent intent = new Intent(this, MissionCenterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		});

		// Posting defers the measurement until after layout, when screen positions are valid; for
		// example, a title top of 600 px and a refresh-layout top of 200 px give viewTemp a height
		// of 400 px.
		binding.tvMyCoin.post(() -> {
			int[] location = new int[2];
			binding.tvHotGameBenefit.getLocationOnScreen(location);
			int tvHotGameBenefitTop = location[1];
			binding.smartRefreshLayout.getLocationOnScreen(location);
			int smartRefreshLayoutTop = location[1];

			ViewGroup.LayoutParams layoutParams = binding.viewTemp.getLayoutParams();
			layoutParams.height = tvHotGameBenefitTop - smartRefreshLayoutTop;
			binding.viewTemp.setLayoutParams(layoutParams);
		});

		// The retry panel shows the spinner and hides itself before reloading; the loading
		// observer hides the spinner again.
		binding.layoutLoadFailed.setOnClickListener(v -> {
			binding.pbLoading.setVisibility(View.VISIBLE);
			binding.layoutLoadFailed.setVisibility(View.GONE);
			viewModel.requestData();
		});

		binding.smartRefreshLayout.setOnRefreshListener(v -> {
			viewModel.requestData();
		});
		// Only pull-to-refresh is offered; the list is loaded whole in one request.
		binding.smartRefreshLayout.setEnableLoadMore(false);

		binding.refreshHeader.setOnHeaderRefreshMovingListener(
				(isOverThreshold, droppedPercent, droppedOffset,
				 currentScrollY, maxScrollY) -> {
					// The background grows with the pull, for example droppedOffset 100 and
					// maxScrollY 300 give 1 + 1.5 × 100 / 300 = 1.5.
					float scaleFactor = 1.5f;
					float currentScale = 1.0f + (scaleFactor * droppedOffset / maxScrollY);
					binding.ivHeaderBg.setScaleX(currentScale);
					binding.ivHeaderBg.setScaleY(currentScale);

					if ((droppedOffset > currentScrollY)) {
						// 前景层只按超出的部分缩放
						float fgScale = 0.6f;
						// For example droppedOffset 200, currentScrollY 50 and maxScrollY 300 give
						// 1 + 0.6 × 150 / 300 = 1.3; when the pull does not exceed currentScrollY,
						// the foreground keeps its last scale.
						float currentFgScale = 1.0f + ((fgScale * (droppedOffset - currentScrollY)) / maxScrollY);
						binding.ivHeaderFg.setScaleX(currentFgScale);
						binding.ivHeaderFg.setScaleY(currentFgScale);
					}
				});

		binding.recyclerView.setOnApplyWindowInsetsListener((v, insets) -> {
			// The status-bar inset becomes the toolbar's top padding, and the navigation-bar inset
			// becomes the bottom padding of both the list and the retry panel.
			binding.layoutToolbar.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);

			v.setPaddingRelative(v.getPaddingStart(), v.getPaddingTop(),
					v.getPaddingEnd(), insets.getSystemWindowInsetBottom());

			binding.layoutLoadFailed.setPaddingRelative(binding.layoutLoadFailed.getPaddingStart(),
					binding.layoutLoadFailed.getPaddingTop(),
					binding.layoutLoadFailed.getPaddingEnd(),
					insets.getSystemWindowInsetBottom());

			return insets.consumeSystemWindowInsets();
		});

		// CLEAR_TOP brings an existing mission center in the back stack to the front instead of
		// stacking a second one.
		adapter.setEarnCoinClickListener(v -> {
			Intent intent = new Intent(this, MissionCenterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		});
		adapter.setOnItemClickListener((v, data) -> {

			if (data != null) {
				// The detail page gets this page's source tag and the dismiss flag, so it can
				// react to a successful exchange in the same way.
				ExchangeDetailActivity.Companion.startActivity(this, data, pageSource(), dismissAfterExchangeSuccess());
			}
		});
		adapter.setLikeClickListener(new ExchangeCenterAdapter.LikeClickListener() {
			@Override
			public void onLikeAdded(int id) {
				PageToast.Companion.show(ExchangeCenterActivity.this, getString(R.string.like_tips), 2000L);
				// The toast is shown at once and the like request follows; the adapter reports the
				// benefit id.
				viewModel.like(id);
			}

			@Override
			public void onLikeRemoved(int id) {
				PageToast.Companion.show(ExchangeCenterActivity.this, getString(R.string.unlike_tips), 2000L);
				viewModel.unlike(id);
			}
		});

		// The grid manager comes from the layout; the adapter decides each position's span, so
		// header rows and benefit cards can take different widths.
		GridLayoutManager layoutManager = (GridLayoutManager) binding.recyclerView.getLayoutManager();
		if (layoutManager != null) {
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return adapter.getSpanSize(position);
				}
			});
		}
		binding.recyclerView.setAdapter(adapter);


		// The listeners above read viewModel only when they fire, and that happens after this
		// assignment.
		viewModel = new ViewModelProvider(getViewModelStore(), APIViewModelFactory.create())
				.get(ExchangeCenterViewModel.class);
		viewModel.getLoading().observe(this, loading -> {
			// A null or true value is ignored, and only the end of a request stops the spinner and
			// the refresh header.
			if (loading != null && !loading) {
				//数据请求完成
				binding.pbLoading.setVisibility(View.GONE);
				binding.smartRefreshLayout.finishRefresh(0, true, Boolean.FALSE);
			}
		});
		viewModel.isLoadFailed().observe(this, loadFailed -> {
			// A null value counts as not failed, so the list stays visible.
			if (loadFailed != null && loadFailed) {
				binding.layoutLoadFailed.setVisibility(View.VISIBLE);
				binding.recyclerView.setVisibility(View.GONE);
			} else {
				binding.layoutLoadFailed.setVisibility(View.GONE);
				binding.recyclerView.setVisibility(View.VISIBLE);
			}
		});
		viewModel.getExchangeAwardInfo().observe(this, exchangeCenterInfo -> {
			// With no data the balance shows 0 and the grid is cleared.
			if (exchangeCenterInfo == null) {
				binding.tvMyCoin.setText(String.valueOf(0));
				adapter.setCoin(0L);
				adapter.setList(null);
			} else {
				long coinCount = exchangeCenterInfo.getCoin();
				List<GameBenefit> benefitInfoList = exchangeCenterInfo.getGameBenefitList();
				binding.tvMyCoin.setText(String.valueOf(coinCount));
				adapter.setCoin(coinCount);
				adapter.setList(benefitInfoList);
				SpHelper.getInstance(this).put("money", coinCount);
				if (benefitInfoList != null && !benefitInfoList.isEmpty()) {
					// Collects the id of every listed benefit, for example ids 5, 8 and 9 give [5,
					// 8, 9], and asks in one request which of them the user has liked.
					int[] array = new int[benefitInfoList.size()];
					for (int i = 0; i < benefitInfoList.size(); i++) {
						array[i] = benefitInfoList.get(i).getId();
					}
					HaveLikeBodyBean bean = new HaveLikeBodyBean(array);
					viewModel.requestHaveLikeInfo(bean);
				}
			}
		});

		viewModel.getHaveLikeInfo().observe(this, haveLikeInfoBeans -> adapter.setHaveLikeInfo(haveLikeInfoBeans));

		// Sent after all observers are attached, so the first result reaches them.
		viewModel.requestData();

		EventBus.getDefault().register(this);
		MissionManager.getInstance(this).addCallback(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		MissionManager.getInstance(this).removeCallback(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onExchangeAwardSuccess(ExchangeAwardSuccessEvent event) {
		// The view model applies the exchanged benefit and count, and the page then closes because
		// dismissAfterExchangeSuccess returns true.
		viewModel.onExchangeAwardSuccess(event.getBenefit(), event.getCount());
		if (dismissAfterExchangeSuccess()) finish();
	}

	@Override
	public boolean isSetTransparent() {
		return true;
	}

	@Override
	public String pageSource() {
		return "exchange_center";
	}

	@Override
	public void onMissionFail() {

	}

	@Override
	public void onMissionSuccess() {
		// A finished mission can change the coin balance, so the whole page reloads.
		viewModel.requestData();
	}

	public boolean dismissAfterExchangeSuccess() {
		// Also passed to the detail page when it opens.
		return true;
	}
}
