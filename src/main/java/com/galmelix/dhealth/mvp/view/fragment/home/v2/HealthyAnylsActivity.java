/*
 * Hosts HealthyAnalysisFragment in fl_container after switching the status bar to light mode. When
 * light mode cannot be confirmed, it falls back to setting a fixed status bar colour.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

public class HealthyAnylsActivity extends BaseMvpActivity {

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_helthy_data;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setStatusBarLightMode(this);
        if (!StatusBarUtils.isStatusBarLightMode(this,true)) {
            StatusBarUtils.setStatusBarColor(this, 0x55FFFFFF);
        }
        loadRootFragment(R.id.fl_container, new HealthyAnalysisFragment());
    }
}
