/*
 * Fragment base that creates its presenter in onViewReady, which BaseFragment2 runs in
 * onViewCreated before initView and the initData calls, and attaches this view to it. It keeps its
 * own loading dialog, made on the first showLoading. onDestroyView dismisses the dialog and
 * detaches the presenter before the base unregisters from EventBus.
 */
package com.vellanor.common.base;

import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.base.mvp.BaseView;
import com.vellanor.common.widget.dialog.LoadingDialog;

/**
 * A BaseFragment2 with the presenter that createPresenter() gives, and a loading dialog.
 */
public abstract class BaseMvpFragment extends BaseFragment implements BaseView {

    protected BasePresenter mPresenter;
    private LoadingDialog loadingDialog;

    protected abstract BasePresenter createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    void onViewReady() {
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    public void showLoading() {
        if (loadingDialog == null) {
            // _mActivity is SupportFragment's host activity; the dialog is created once and then
            // reused.
            loadingDialog = new LoadingDialog(_mActivity);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroyView();
    }
}
