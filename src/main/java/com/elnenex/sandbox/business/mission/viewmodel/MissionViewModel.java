/*
 * Backs the mission center screen: it loads the mission center from the API into LiveData, tracks
 * the pull-to-refresh flag, and opens the mission rules in a dialog activity. Both requests run on
 * the IO scheduler and deliver results on the main thread, so the setValue calls and dialog work
 * in the callbacks run on the UI thread. The loading, network-error and refresh flags are set or
 * cleared from those callbacks.
 */
package com.elnenex.sandbox.business.mission.viewmodel;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elnenex.sandbox.business.base.mvvm.BaseAPIViewModel;
import com.elnenex.sandbox.business.dialog.LoadingDialog;
import com.elnenex.sandbox.business.dialog.TipDialogActivity;
import com.elnenex.sandbox.business.host.BusinessApi;
import com.elnenex.sandbox.business.mission.bean.MissionCenter;
import com.elnenex.sandbox.business.mission.bean.response.MissionCenterResponse;
import com.elnenex.sandbox.business.mission.bean.response.MissionRuleResponse;
import com.elnenex.sandbox.business.network.ApiClient;
import com.elnenex.sandbox.business.network.BaseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MissionViewModel extends BaseAPIViewModel {

    /**
     * Observed by the screen. It stays null until the first successful load, and onTaskRefresh
     * checks this to decide whether a failure shows the error state.
     */
    public MutableLiveData<MissionCenter> missionCenter = new MutableLiveData<>();

    /**
     * Starts false; both response paths of onTaskRefresh set it back to false.
     */
    private final MutableLiveData<Boolean> refresh;

    public MissionViewModel(BusinessApi businessApi) {
        super(businessApi);
        refresh = new MutableLiveData<>(false);
    }

    public MutableLiveData<Boolean> isRefreshing() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh.setValue(refresh);
    }

    public OnRefreshListener refreshListener() {
        // Each pull on the refresh layout reloads the mission center.
        return refreshLayout -> onTaskRefresh();
    }

    public void onMissionRuleClick(AppCompatActivity activity) {
        // The loading dialog stays up until a response or failure arrives.
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        ApiClient.getMissionApi()
                .getMissionRule()
                .compose(observable -> observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                ).subscribe(new BaseObserver<MissionRuleResponse>() {


                    @Override
                    public void onSuccess(MissionRuleResponse response) {
                        // With no rule data, the dialog just closes and nothing opens.
                        if (response.getData() != null) {
                            Intent intent = new Intent(activity, TipDialogActivity.class);
                            intent.putExtra("title", response.getData().title);
                            intent.putExtra("content", response.getData().rule);
                            activity.startActivity(intent);
                        }
                        // The activity may have finished while the request was running, so the
                        // dialog is dismissed only while its window can still exist.
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }


    public void onTaskRefresh() {
        // Clears any earlier error before the request, so a retry starts from a clean state.
        setNetError(false);
        ApiClient.getMissionApi()
                .getMissionCenter()
                .compose(observable -> observable
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                ).subscribe(new BaseObserver<MissionCenterResponse>() {

                    @Override
                    public void onSuccess(MissionCenterResponse response) {
                        MissionCenter data = response.getData();
                        if(data == null){
                            setNetError(true);
                        }else{
                            missionCenter.setValue(data);
                        }
                        setLoading(false);
                        setRefresh(false);
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        // A failed refresh keeps showing earlier data; the error state appears
                        // only when nothing has loaded yet.
                        if(missionCenter.getValue() == null){
                            setNetError(true);
                        }
                        // Both flags are cleared on failure as well as success, so neither stays
                        // set once the request ends.
                        setLoading(false);
                        setRefresh(false);
                    }
                });
    }

    public void onBackPressed(AppCompatActivity activity) {
        activity.onBackPressed();
    }
}
