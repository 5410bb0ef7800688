package com.galmelix.dhealth.mvp.view.activity.ehealth;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a device service call: keeps the subscription under the tag, hands the data of a
 * "0" answer to onSuccess and the message of any other answer or failure to onError.
 */
public abstract class ObserverImp<T> implements Observer<ResponseBean<T>> {
    private final Object tag;

    public ObserverImp(Object tag) {
        this.tag = tag;
    }

    @Override
    public void onSubscribe(Disposable d) {
        SubscribeManager.addSubscribe(tag, d);
        onStart();
    }

    @Override
    public void onNext(ResponseBean<T> response) {
        if ("0".equals(response.code)) {
            onSuccess(response.data);
        } else {
            onError(response.msg);
        }
    }

    @Override
    public void onError(Throwable e) {
        onError(e.getMessage());
        onAfter();
    }

    @Override
    public void onComplete() {
        onAfter();
    }

    protected abstract void onStart();

    protected abstract void onSuccess(T data);

    protected abstract void onError(String msg);

    protected abstract void onAfter();
}
