/*
 * Sends one mission event to the server and passes the outcome to every registered
 * MissionEventCallback. Screens register with addCallback and take themselves off with
 * removeCallback, because the singleton keeps them all in one shared list. requestTask posts on an
 * io thread and delivers the result on the main thread, so the callbacks run there. The callbacks
 * are not told which mission the result belongs to.
 */
package com.elnenex.sandbox.business.mission.event;

import android.content.Context;

import com.elnenex.sandbox.business.mission.bean.response.MissionEventResponse;
import com.elnenex.sandbox.business.network.ApiClient;
import com.elnenex.sandbox.business.network.BaseObserver;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Reports a finished mission to the server (user_event) and tells the registered screens whether
 * it counted.
 */
public class MissionManager {
    private static MissionManager instance;
    private final List<MissionEventCallback> callbacks = new ArrayList<>();

    public interface MissionEventCallback {
        void onMissionFail();

        void onMissionSuccess();
    }

    /**
     * The context is ignored. The first call creates the one instance, and synchronized stops two
     * threads from each creating their own.
     */
    public static synchronized MissionManager getInstance(Context context) {
        if (instance == null) {
            instance = new MissionManager();
        }
        return instance;
    }

    public void addCallback(MissionEventCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(MissionEventCallback callback) {
        callbacks.remove(callback);
    }

    public void requestTask(String missionType, String extra) {
        ApiClient.getMissionApi()
                .postUserEvent(new MissionEventBodyBean(missionType, extra))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MissionEventResponse>() {
                    @Override
                    public void onSuccess(MissionEventResponse response) {
                        // Iterates over a copy so that a callback can add or remove callbacks
                        // without a ConcurrentModificationException. Every callback hears the same
                        // outcome.
                        for (MissionEventCallback callback : new ArrayList<>(callbacks)) {
                            callback.onMissionSuccess();
                        }
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        for (MissionEventCallback callback : new ArrayList<>(callbacks)) {
                            callback.onMissionFail();
                        }
                    }
                });
    }
}
