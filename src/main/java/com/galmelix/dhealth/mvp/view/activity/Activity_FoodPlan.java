/*
 * Screen that reads a FoodPlanMealBean from the launching intent and shows it in a
 * FoodPlanFragment as the root fragment of its container.
 */
package com.galmelix.dhealth.mvp.view.activity;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FoodPlanMealBean;
import com.galmelix.dhealth.foodplan.FoodPlanFragment;
import com.galmelix.dhealth.utils.AppUtils;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

public class Activity_FoodPlan extends BaseMvpActivity {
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
        AppUtils.setStatusBarLightMode(this);
        // Read under the key "FoodPlanMealBean"; if the intent has no such extra, null is passed
        // on to the fragment.
        FoodPlanMealBean foodPlanMealBean = (FoodPlanMealBean) getIntent().getSerializableExtra("FoodPlanMealBean");
        loadRootFragment(R.id.fl_container, FoodPlanFragment.newInstance(foodPlanMealBean));
    }
}
