/*
 * Keeps three LiveData values for the exchange center screen: a failure flag, the
 * balance-and-goods info, and the like state of each good. Each request goes through request,
 * which subscribes on an IO thread and answers on the main thread, so the observers can call
 * setValue directly. Liking or unliking a good reloads the whole info through requestData. A
 * successful exchange lowers the held balance in place until that next load.
 */
package com.elnenex.sandbox.business.exchange.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.elnenex.sandbox.business.base.mvvm.BaseAPIViewModel;
import com.elnenex.sandbox.business.exchange.model.ExchangeAwardInfo;
import com.elnenex.sandbox.business.exchange.model.GameBenefit;
import com.elnenex.sandbox.business.exchange.model.HaveLikeBodyBean;
import com.elnenex.sandbox.business.exchange.model.HaveLikeResponse;
import com.elnenex.sandbox.business.exchange.model.LikeResponse;
import com.elnenex.sandbox.business.host.BusinessApi;
import com.elnenex.sandbox.business.model.WrapperResponseModel;
import com.elnenex.sandbox.business.network.ApiClient;
import com.elnenex.sandbox.business.network.BaseObserver;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The exchange center's data: the balance with the goods, and which goods the user likes.
 */
public class ExchangeCenterViewModel extends BaseAPIViewModel {
    /**
     * Starts false, so the error view stays hidden before the first answer.
     */
    private final MutableLiveData<Boolean> loadFailed = new MutableLiveData<>(false);
    private final MutableLiveData<ExchangeAwardInfo> exchangeAwardInfo = new MutableLiveData<>();
    private final MutableLiveData<List<HaveLikeResponse>> haveLikeInfo = new MutableLiveData<>();

    public ExchangeCenterViewModel(BusinessApi api) {
        super(api);
    }

    public MutableLiveData<Boolean> isLoadFailed() {
        return loadFailed;
    }

    public MutableLiveData<ExchangeAwardInfo> getExchangeAwardInfo() {
        return exchangeAwardInfo;
    }

    public MutableLiveData<List<HaveLikeResponse>> getHaveLikeInfo() {
        return haveLikeInfo;
    }

    public void requestData() {
        // Loading is raised here and lowered in both answers, so it can't stay on after a failure.
        setLoading(true);
        request(ApiClient.getAwardApi().getAwardInfo(), new BaseObserver<WrapperResponseModel<ExchangeAwardInfo>>() {
            @Override
            public void onSuccess(WrapperResponseModel<ExchangeAwardInfo> data) {
                // A success clears an earlier failure, which lets a retry hide the error view.
                loadFailed.setValue(false);
                exchangeAwardInfo.setValue(data.getData());
                setLoading(false);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                loadFailed.setValue(true);
                setLoading(false);
            }
        });
    }

    public void requestHaveLikeInfo(HaveLikeBodyBean body) {
        request(ApiClient.getAwardApi().postHasLike(body), new BaseObserver<WrapperResponseModel<List<HaveLikeResponse>>>() {
            @Override
            public void onSuccess(WrapperResponseModel<List<HaveLikeResponse>> data) {
                haveLikeInfo.setValue(data.getData());
            }

            // A failed like-state query is ignored, and haveLikeInfo keeps its last value.
            @Override
            public void onFail(int errorCode, String msg) {
            }
        });
    }

    public void like(int goodId) {
        request(ApiClient.getAwardApi().likeGood(goodId), likeObserver());
    }

    public void unlike(int goodId) {
        request(ApiClient.getAwardApi().unlikeGood(goodId), likeObserver());
    }

    /**
     * The price of what was taken leaves the shown balance until the next load.
     */
    public void onExchangeAwardSuccess(GameBenefit benefit, int count) {
        ExchangeAwardInfo info = exchangeAwardInfo.getValue();
        if (info != null && benefit != null) {
            // The cast makes the product a long before the multiply, so a large price times count
            // can't overflow an int; for example, coin 1000, price 300 and count 2 give 400.
            info.setCoin(info.getCoin() - (long) benefit.getPrice() * count);
            // Setting the same mutated object again is what notifies the observers; changing the
            // coin alone does not.
            exchangeAwardInfo.setValue(info);
        }
    }

    /** The answer reloads the goods with their new counts, which re-opens the like buttons. */
    private BaseObserver<WrapperResponseModel<LikeResponse>> likeObserver() {
        return new BaseObserver<WrapperResponseModel<LikeResponse>>() {
            @Override
            public void onSuccess(WrapperResponseModel<LikeResponse> data) {
                requestData();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Reloading on failure as well brings the shown like counts back in line with the
                // server.
                requestData();
            }
        };
    }

    private <T> void request(Observable<T> observable, BaseObserver<T> observer) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }
}
