/*
 * Shows an abnormal-indicator screen by loading one fragment into the container, built from the
 * launching intent's "icdCode" string extra and "from" int extra. The activity has no presenter;
 * the status bar is reset before the fragment is attached.
 */
package com.galmelix.dhealth.v3.activity;

import android.os.Bundle;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.AbnormalIndicatorFragment;
import com.galmelix.dhealth.utils.AppUtils;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

public class AbnormalIndicatorActivity extends BaseMvpActivity {

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_home;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.resetStatusBar(this);
        String icd = getIntent().getStringExtra("icdCode");
        // If the caller omits "from", the fragment receives -1, and a missing "icdCode" is passed
        // on as null.
        int from = getIntent().getIntExtra("from",-1);
        // On recreation the fragment manager restores the existing fragment, so loading it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, AbnormalIndicatorFragment.newInstance(icd,from));
        }
    }
}
