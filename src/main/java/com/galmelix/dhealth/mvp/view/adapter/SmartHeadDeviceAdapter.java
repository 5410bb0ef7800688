/*
 * Binds each device info to a larger item_smart_device card, showing the device nickname and
 * notice text and setting both the device icon and the card background from drawable resource ids
 * held on the bean.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DeviceInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * @content 智能化设备
 */
public class SmartHeadDeviceAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {
    public SmartHeadDeviceAdapter() {
        super(R.layout.item_smart_device);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceInfo item) {
        helper.setText(R.id.tv_Name, item.getDeviceNick());
        helper.setText(R.id.tv_device_notice, item.getDeviceDetail());
        helper.setImageResource(R.id.iv_deviceImg, item.getDeiveIcon());
        helper.setImageResource(R.id.iv_bg_device, item.getDeiveBg());
    }
}
