/*
 * Hosts VerifyReportFragment, created with the argument 1, in the fl_container of the
 * activity_main_home layout with a light status bar. The activity has no presenter and does no
 * view setup of its own.
 */
package com.galmelix.dhealth.v4.activity;

import android.os.Bundle;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.v4.fragment.VerifyReportFragment;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

public class VerifyReportActivity extends BaseMvpActivity {

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarLightMode(this);
        // The root fragment is loaded only on a fresh start. When the activity is restored from
        // saved state, loading it again would add a second copy on top of the restored one.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, VerifyReportFragment.newInstance(1));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_home;
    }

    @Override
    protected void initView() {

    }


}
