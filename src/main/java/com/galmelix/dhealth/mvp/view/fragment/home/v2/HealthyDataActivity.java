/*
 * Uses the same layout as HealthyAnylsActivity but loads HealthyDataFragment into fl_container. It
 * sets the status bar to light mode through AppUtils first.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.v2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.AppUtils;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

public class HealthyDataActivity extends BaseMvpActivity {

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

        AppUtils.setStatusBarLightMode(this);
        loadRootFragment(R.id.fl_container, new HealthyDataFragment());
    }
}
