/*
 * Screen that only hosts a new AddRecordFragment as the root fragment of its container.
 */
package com.galmelix.dhealth.mvp.view.activity;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.foodplan.AddRecordFragment;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

public class AddrecordActivity extends BaseMvpActivity {
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmnet_home_addd;
    }

    @Override
    protected void initView() {
        loadRootFragment(R.id.fl_container, AddRecordFragment.newInstance());
    }
}
