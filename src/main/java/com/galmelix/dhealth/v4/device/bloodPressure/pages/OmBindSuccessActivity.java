/*
 * Shows the bind success screen with the serial stored under "bdaNumber", colons removed. Both the
 * back arrow and the confirm button leave through onBackPressed, the same path as the system back
 * key.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.pages;

import android.view.View;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.AppUtils;
import com.galmelix.dhealth.utils.PrefsUtils;
import com.galmelix.dhealth.utils.TextUtil;
import com.vellanor.common.base.BaseActivity;

/**
 * 绑定欧姆龙成功
 */
public class OmBindSuccessActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected int getLayoutId() {
        return R.layout.blood_pressure_om_bind_success_act;
    }

    @Override
    protected void initView() {
        AppUtils.resetStatusBar(this);
        String bdaNumber = PrefsUtils.getString(this, "bdaNumber", "");
        TextView tvOmBindSn = findViewById(R.id.tv_om_bind_sn);
        findViewById(R.id.iv_back_about).setOnClickListener(this);
        findViewById(R.id.btn_i_know).setOnClickListener(this);

        // A null or empty serial leaves the layout's own text in place. Otherwise, for example,
        // "AA:BB" shows as "AABB".
        if (!TextUtil.isNullOrEmpty(bdaNumber)) {
            bdaNumber = bdaNumber.replace(":", "");
            tvOmBindSn.setText(bdaNumber);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both ids take the same path, and clicks from any other view are ignored.
        if (id == R.id.btn_i_know || id == R.id.iv_back_about) {
            onBackPressed();
        }
    }
}
