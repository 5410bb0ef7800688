/*
 * Base for the ehealth screens. onCreate sets the layout, creates and attaches the presenter, then
 * calls initView, so a subclass's initView can use both its views and mPresenter. onDestroy
 * detaches the presenter and unsubscribes work kept under this activity before the platform
 * teardown.
 */
package com.galmelix.dhealth.mvp.view.activity.ehealth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the ehealth device screens: sets the content view, attaches the presenter, then calls
 * initView.
 */
public abstract class BaseEhealthyActivity<V, P extends BaseEhealthPresenter<V>> extends AppCompatActivity {
    protected P mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        mPresenter = createPresenter();
        mPresenter.attachView((V) this);
        initView();
    }

    @Override
    protected void onDestroy() {
        mPresenter.detachView();
        SubscribeManager.unSubscribe(this);
        super.onDestroy();
    }

    protected abstract int getContentView();

    protected abstract void initView();

    protected abstract P createPresenter();
}
