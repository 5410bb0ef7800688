package com.galmelix.dhealth.mvp.view.activity.ehealth;

/**
 * Presenter base of the ehealth screens: holds the view between attach and detach.
 */
public class BaseEhealthPresenter<V> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
