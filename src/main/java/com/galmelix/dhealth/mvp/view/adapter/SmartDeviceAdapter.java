/*
 * Binds each device info to an item_amart_device row: the device nickname, its detail text, and an
 * icon set from the drawable resource id the bean holds, so the icon is a local resource, not a
 * loaded URL.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DeviceInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * @content 智能设备列表
 */
public class SmartDeviceAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {
    public SmartDeviceAdapter() {
        super(R.layout.item_amart_device);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        helper.setText(R.id.tv_device_name, item.getDeviceNick());
        helper.setText(R.id.tv_device_detail, item.getDeviceDetail());
        helper.setImageResource(R.id.img_icon, item.getDeiveIcon());
    }
}
