/*
 * Turns RxJava observer events into two callbacks. A BaseResponseModel with code 0 goes to
 * onSuccess, any other code goes to onFail with the server message, and a stream error becomes
 * onFail(1, "").
 */
package com.elnenex.sandbox.business.network;

import android.util.Log;

import com.elnenex.sandbox.business.model.BaseResponseModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {

	@Override
	public void onSubscribe(Disposable d) {
	}

	@Override
	public void onNext(T model) {
		if (model instanceof BaseResponseModel) {
			int code = ((BaseResponseModel) model).getCode();
			if (0 == code) {
                onSuccess(model);
            } else {
                onFail(code, ((BaseResponseModel) model).getMessage());
            }
		} else {
			// Any other emitted type is rejected by throwing from onNext.
			throw new RuntimeException(" model must extends BaseResponseModel");
		}
	}

	@Override
	public void onError(Throwable e) {
		Log.d("HttpService","[onError] "+e.getClass().getSimpleName() + "," + e.getMessage());
		// Every transport or parse error uses code 1 with an empty message, so a server code of 1
		// looks the same.
		onFail(1, "");
	}

	@Override
	public void onComplete() {

	}

	/**
	 * 成功回调
	 */
	public abstract void onSuccess(T data);

	/**
	 * 失败回调
	 */
	public abstract void onFail(int errorCode, String msg);
}
