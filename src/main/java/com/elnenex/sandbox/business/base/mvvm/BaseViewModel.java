/*
 * Base view model that holds loading and network-error flags as LiveData and also notifies
 * data-binding observers through a PropertyChangeRegistry, so layouts see changes either way. A
 * request cycle is refresh(), which clears the error and shows loading, followed by onComplete()
 * or onFail(). Rx subscriptions registered with addDisposable are all disposed together in
 * onCleared().
 */
package com.elnenex.sandbox.business.base.mvvm;

import androidx.databinding.Bindable;
import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.elnenex.sandbox.business.BR;

import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.Set;

public class BaseViewModel extends ViewModel implements Observable {
    /**
     * Set to true by setLoading(true); callers can also read and set it directly.
     */
    public boolean replace = false;

    private PropertyChangeRegistry callbacks = new PropertyChangeRegistry();
    @Bindable
    private final MutableLiveData<Boolean> loading;
    @Bindable
    private final MutableLiveData<Boolean> netError;

    /**
     * 集中管理数据请求
     */
    private Set<Disposable> disposables;


    public BaseViewModel() {
        loading = new MutableLiveData<>(false);
        netError = new MutableLiveData<>(false);
        disposables = new HashSet<>();
    }

    @Override
    public void onCleared() {
        //禁用所有disposable
        for (Disposable disposable : disposables) {
            if (!disposable.isDisposed())
                disposable.dispose();
        }
        super.onCleared();
    }

    /**
     * 数据请求开始
     */
    public void refresh() {
        //开始加载 隐藏网络错误页
        setNetError(false);
        setLoading(true);
    }

    /**
     * 网络请求出错
     */
    public void onFail() {
        // Only raises the error flag; loading keeps its value unless onComplete() is also called.
        setNetError(true);
    }

    /**
     * 数据成功获取并加载完毕
     */
    public void onComplete() {
        setLoading(false);
    }

    /**
     * 记录所有的RxJava Disposable
     */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void setLoading(boolean isLoading) {
        loading.setValue(isLoading);
        notifyPropertyChanged(BR.loading);
        // Starting a load goes through setReplace(true), which clears netError a second time, so
        // setLoading(true) always leaves netError false.
        if (isLoading) {
            setReplace(true);
        }
    }

    public void setNetError(boolean isNetError) {
        // LiveData.setValue must run on the main thread. The BR notification then updates bindings
        // that observe this Observable rather than the LiveData.
        netError.setValue(isNetError);
        notifyPropertyChanged(BR.netError);
    }

    public void setReplace(boolean replace) {
        this.replace = replace;
        //隐藏网络错误页
        setNetError(false);
    }


    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<Boolean> isNetError() {
        return netError;
    }


    @Override
    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Notifies observers that a specific property has changed.
     *
     * @param fieldId The BR id of the property that has changed.
     */
    public void notifyPropertyChanged(int fieldId) {
        // Each registered callback receives this view model and the BR id, with null as the extra
        // argument.
        callbacks.notifyCallbacks(this, fieldId, null);
    }

}
