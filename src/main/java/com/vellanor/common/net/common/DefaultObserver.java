package com.vellanor.common.net.common;

import com.vellanor.common.net.exception.ServerResponseException;
import com.vellanor.common.utils.ToastUtils;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a backend call: onSuccess for a successful envelope, onFail for an envelope that says
 * otherwise, onError for a failed call; onFinish when the call ends, whichever came before.
 */
public abstract class DefaultObserver<T> implements Observer<T> {

    public abstract void onSuccess(T response);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T response) {
        if (response instanceof BasicResponse && !((BasicResponse<?>) response).isSuccess()) {
            onFail(((BasicResponse<?>) response).getMsg());
            return;
        }
        onSuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ServerResponseException) {
            ToastUtils.show(e.getMessage());
        } else if (e instanceof IOException) {
            ToastUtils.show("网络连接异常，请检查网络");
        }
        onFinish(e);
    }

    @Override
    public void onComplete() {
        onFinish(null);
    }

    public void onFail(String message) {
        ToastUtils.show(message);
    }

    public void onFinish(Throwable e) {
    }
}
