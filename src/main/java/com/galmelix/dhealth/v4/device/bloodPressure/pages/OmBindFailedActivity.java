package com.galmelix.dhealth.v4.device.bloodPressure.pages;

import android.view.View;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.ActivityUtils;
import com.galmelix.dhealth.utils.AppUtils;
import com.vellanor.common.base.BaseActivity;

/**
 * 绑定欧姆龙 失败
 */
public class OmBindFailedActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.blood_pressure_bind_failed_act;
    }

    @Override
    protected void initView() {
        AppUtils.resetStatusBar(this);
        findViewById(R.id.iv_back_about).setOnClickListener(this);
        findViewById(R.id.btn_rebind).setOnClickListener(this);
        findViewById(R.id.tv_exit).setOnClickListener(this);
    }

    /**
     * Rebind opens BindIxdadexActivity and closes this screen, so pressing back does not return to
     * the failure page. The back arrow and exit both just close it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back_about) {
            finish();
        } else if (id == R.id.btn_rebind) {
            ActivityUtils.startActivity(this, BindIxdadexActivity.class);
            finish();
        } else if (id == R.id.tv_exit) {
            finish();
        }
    }
}
