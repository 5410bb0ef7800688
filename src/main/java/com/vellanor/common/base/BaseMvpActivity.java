/*
 * Activity base that builds its presenter in onViewReady, which BaseActivity.onCreate runs after
 * binding views and before initView, so initView can already use mPresenter. The presenter is
 * detached in onDestroy before the base teardown; a null presenter is skipped.
 */
package com.vellanor.common.base;

import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.base.mvp.BaseView;

/**
 * A BaseActivity with the presenter that createPresenter() gives, attached before initView().
 */
public abstract class BaseMvpActivity extends BaseActivity implements BaseView {

    protected BasePresenter mPresenter;

    protected abstract BasePresenter createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    void onViewReady() {
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
