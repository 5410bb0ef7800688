/*
 * Supplies the unity_fragment_main layout to the base fragment and adds no view setup, data
 * loading or presenter of its own.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;

public class UnityMainFragment extends BaseMvpFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.unity_fragment_main;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
