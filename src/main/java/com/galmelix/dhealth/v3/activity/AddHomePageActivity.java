/*
 * Shows the screen for adding to the home page by loading one fragment, built from the
 * HomeV3DataBean extra that the caller puts in the intent as a Serializable. There is no
 * presenter, and the fragment is attached only when the activity is first created.
 */
package com.galmelix.dhealth.v3.activity;

import android.os.Bundle;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HomeV3DataBean;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.v3.fragment.HomeAddFragment;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

public class AddHomePageActivity  extends BaseMvpActivity {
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
        // If the extra is absent, the cast of null succeeds and the fragment gets null. An extra
        // of another type throws ClassCastException here.
        HomeV3DataBean homeV3DataBean = (HomeV3DataBean) getIntent().getSerializableExtra("HomeV3DataBean");
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, HomeAddFragment.newInstance(homeV3DataBean));
        }
    }
}
