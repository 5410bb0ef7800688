/*
 * Lists data-management entries in item_data_manage. Each row has an image, a title, content and
 * unit text, plus an input button.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AnilsysDataBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class DataManageAdapter extends BaseQuickAdapter<AnilsysDataBean, BaseViewHolder> {
    public DataManageAdapter() {
        super(R.layout.item_data_manage);
    }

    @Override
    protected void convert(BaseViewHolder helper, AnilsysDataBean item) {
        // getHalf is used directly as a drawable resource id.
        helper.setImageResource(R.id.iv_img,item.getHalf());
        helper.setText(R.id.tv_medname,item.getTitle());
        helper.setText(R.id.tv_content,item.getContent());
        helper.setText(R.id.tv_kit,item.getUnit());
        // iv_input is registered for child clicks, so the host receives taps on the input button
        // through the adapter's item-child click listener.
        helper.addOnClickListener(R.id.iv_input);
    }
}
