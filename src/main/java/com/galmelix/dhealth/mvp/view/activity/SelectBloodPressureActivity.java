/*
 * Reads "device_name" from its launch intent and offers two cards. One opens
 * SeachDeviceBaseActivity with that name and the current user id; the other opens
 * IxdadexDeviceBindActivity with "mTypeTemp" set to "U32J". Neither path finishes this screen, so
 * pressing back returns to the choice.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.vellanor.common.utils.UserManager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.AppUtils;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

/**
 * Lets the user pick between the Bluetooth search flow and the Ixdadex binding flow for a blood
 * pressure meter.
 */
public class SelectBloodPressureActivity extends BaseMvpActivity implements View.OnClickListener {

    private String device_name;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_bloodpress;
    }

    @Override
    protected void initView() {
        AppUtils.resetStatusBar(this);
        // Read once here and passed on unchanged to the scan screen, which needs it to filter
        // devices by name.
        device_name = getIntent().getStringExtra("device_name");
        CardView cd_blpress02 = findViewById(R.id.cd_blpress02);
        CardView cd_blpress01 = findViewById(R.id.cd_blpress01);
        cd_blpress01.setOnClickListener(this);
        cd_blpress02.setOnClickListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cd_blpress01:
                Intent intent = new Intent(getApplicationContext(), SeachDeviceBaseActivity.class);
                intent.putExtra("device_name", device_name);
                // The user id is sent as a string; an int from UserManager becomes, for example,
                // "42".
                intent.putExtra("userId", UserManager.getInstance().getUserId() + "");
                startActivity(intent);
                break;
            case R.id.cd_blpress02:
                Intent itenBind = new Intent(getApplicationContext(),IxdadexDeviceBindActivity.class);
                // The bind screen gets only this fixed type code and no device name.
                itenBind.putExtra("mTypeTemp","U32J");
                startActivity(itenBind);
                break;
        }
    }
}
