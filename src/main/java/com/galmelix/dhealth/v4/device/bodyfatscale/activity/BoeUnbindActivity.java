/*
 * Unbind screen for one bound scale. initView derives a key suffix from the "type" extra, reads
 * the stored address from "bodyfat_sp" and shows it. The unbind button asks the device manager to
 * remove a device built from that address, and only its callback clears the keys and closes the
 * screen, so the stored binding stays until the manager answers.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseActivity;

/**
 * Shows the bound scale of a type and unbinds it: the device leaves the scale manager and its
 * address and "added" mark are cleared from "bodyfat_sp".
 */
public class BoeUnbindActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_boe_unbind;
    }

    @Override
    protected void initView() {
        String type = getIntent().getStringExtra("type");
        // Strips the "boe_type_" prefix, so "boe_type_two" gives "two"; a missing extra falls back
        // to "one". ScanBoeAdapter derives its suffix the same way, so the keys read here are the
        // ones it wrote.
        String suffix = type == null ? "one" : type.replace("boe_type_", "");
        SharedPreferences sp = getSharedPreferences("bodyfat_sp", Context.MODE_PRIVATE);
        String mac = sp.getString("boe_mac_" + suffix, "");
        ((TextView) findViewById(R.id.tv_device_mac)).setText(mac);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_unbind).setOnClickListener(v -> {
            app.model.device.Device device = new app.model.device.Device();
            device.setMacAddr(mac);
            app.core.DeviceManager.getInstance().removeDevice(device, (cn.galvilio.icdevicemanager.model.other.RemoveDeviceCallback) (d, code) -> {
                // The added flag is set to false rather than removed; the code passed to the
                // callback is not read here.
                sp.edit().remove("boe_mac_" + suffix).putBoolean("is_boe_" + suffix + "_add", false).apply();
                finish();
            });
        });
    }
}
