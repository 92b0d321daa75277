/*
 * Builds the mission center list from MissionViewModel, whose LiveData drive the spinner, the
 * error view, the end of pull-to-refresh and the adapter rows. Every path that needs fresh data
 * goes through onTaskRefresh: the sign-in answer, a tap on the error view, and MissionManager's
 * success callback. The sign-in request is sent last, after all observers exist, so whatever it
 * triggers reaches the screen.
 */
package com.elnenex.sandbox.business.mission;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenex.sandbox.business.R;
import com.elnenex.sandbox.business.base.BaseActivity;
import com.elnenex.sandbox.business.base.mvvm.APIViewModelFactory;
import com.elnenex.sandbox.business.common.ImageBindings;
import com.elnenex.sandbox.business.common.PageToast;
import com.elnenex.sandbox.business.mission.adapter.MissionCenterAdapter;
import com.elnenex.sandbox.business.mission.bean.MissionCenter;
import com.elnenex.sandbox.business.mission.bean.response.MissionSignInResponse;
import com.elnenex.sandbox.business.mission.event.MissionManager;
import com.elnenex.sandbox.business.mission.viewmodel.MissionViewModel;
import com.elnenex.sandbox.business.network.ApiClient;
import com.elnenex.sandbox.business.network.BaseObserver;
import com.elnenex.sandbox.user.AccountManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The mission center: the coins, the week's sign-in and the mission groups. Opening it signs the
 * user in for the day; the server refuses a second sign-in the same day.
 */
public class MissionCenterActivity extends BaseActivity implements MissionManager.MissionEventCallback {
    private MissionViewModel viewModel;
    private final MissionCenterAdapter adapter = new MissionCenterAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_mission_center);
        // APIViewModelFactory builds the view model, and the activity's ViewModelStore keeps it
        // across configuration changes.
        viewModel = new ViewModelProvider(getViewModelStore(), APIViewModelFactory.create()).get(MissionViewModel.class);

        findViewById(R.id.iv_back).setOnClickListener(v -> viewModel.onBackPressed(this));
        findViewById(R.id.tv_rule).setOnClickListener(v -> viewModel.onMissionRuleClick(this));
        SmartRefreshLayout refreshLayout = findViewById(R.id.smart_refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        // Pull-to-refresh goes to the view model's refresh listener; load-more stays off because
        // the list is a fixed header row and a group row.
        ImageBindings.bindOnRefresh(refreshLayout, null, viewModel.refreshListener());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        View error = findViewById(R.id.layout_error);
        error.setOnClickListener(v -> {
            // Raising loading first shows the spinner while the retry runs.
            viewModel.setLoading(true);
            viewModel.onTaskRefresh();
        });
        View loading = findViewById(R.id.pb_loading);

        viewModel.getLoading().observe(this, l -> loading.setVisibility(Boolean.TRUE.equals(l) ? View.VISIBLE : View.GONE));
        viewModel.isNetError().observe(this, e -> error.setVisibility(Boolean.TRUE.equals(e) ? View.VISIBLE : View.GONE));
        viewModel.isRefreshing().observe(this, r -> {
            // Only a false or null state finishes the refresh animation, which is always reported
            // as successful with more data possible.
            if (!Boolean.TRUE.equals(r)) {
                refreshLayout.finishRefresh(0, true, Boolean.FALSE);
            }
        });
        // MissionCenter shows as the header only while it has no groups, so the header row gets
        // a copy without them and the answer itself is the group row.
        viewModel.missionCenter.observe(this, center -> {
            // The header copy carries only the gold stat and the sign-in week.
            MissionCenter header = new MissionCenter();
            header.setGoldStat(center.getGoldStat());
            header.setSignIn(center.getSignIn());
            List<MissionCenter> items = new ArrayList<>();
            items.add(header);
            // An answer that is not of group type adds no second row, so only the header shows.
            if (center.getItemType() == MissionCenter.TYPE_GROUP) {
                items.add(center);
            }
            adapter.setNewInstance(items);
        });
        // Registering lets MissionManager's success callback refresh the list; onDestroy removes
        // it so no callback reaches a destroyed screen.
        MissionManager.getInstance(this).addCallback(this);

        // The spinner goes up before sign-in; the view model's loading LiveData decides when it
        // goes away.
        viewModel.setLoading(true);
        ApiClient.getMissionApi().signIn(AccountManager.getInstance().getUserInfo().id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MissionSignInResponse>() {
                    @Override
                    public void onSuccess(MissionSignInResponse data) {
                        // A fresh sign-in shows a toast. Either answer then loads the center, so a
                        // refused second sign-in still shows the data.
                        PageToast.Companion.show(MissionCenterActivity.this, getString(R.string.business_signed_in), 2000L);
                        viewModel.onTaskRefresh();
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        viewModel.onTaskRefresh();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        MissionManager.getInstance(this).removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void onMissionFail() {
    }

    @Override
    public void onMissionSuccess() {
        viewModel.onTaskRefresh();
    }
}
