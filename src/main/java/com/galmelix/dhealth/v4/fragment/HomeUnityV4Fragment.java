/*
 * Shows the fragment_v4_unity layout with no arguments, presenter, view wiring or data loading.
 */
package com.galmelix.dhealth.v4.fragment;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;

public class HomeUnityV4Fragment extends BaseMvpFragment{

    /**
     * Takes no arguments, so each call returns a fresh, unconfigured instance.
     */
    public static HomeUnityV4Fragment newInstance() {
        HomeUnityV4Fragment healthyDataFragment = new HomeUnityV4Fragment();
        return healthyDataFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_v4_unity;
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
