/*
 * Shows an expert-interpretation fragment for a medical report passed in the launching intent.
 * onCreate reads the serialized MedicalReportBean stored under "expertinterpretatio" and hands it
 * to ExpertInterpretFragment, which fills fl_container. The activity has no presenter and no view
 * setup of its own.
 */
package com.galmelix.dhealth.v4.activity;

import android.os.Bundle;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.ExpertInterpretFragment;
import com.galmelix.dhealth.utils.AppUtils;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

public class ExpertInterpretatiActivity extends BaseMvpActivity {
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarLightMode(this);
        MedicalReportBean mReportBean = (MedicalReportBean) getIntent().getSerializableExtra("expertinterpretatio");
        // Adds the fragment only on first creation. After recreation the restored fragment is
        // kept, so a second copy is not stacked.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, ExpertInterpretFragment.newInstance(mReportBean));
        }
    }

    @Override
    protected void initView() {
    }
}
