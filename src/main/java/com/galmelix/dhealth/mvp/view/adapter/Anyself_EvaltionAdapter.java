/*
 * Shows self-evaluation entries as rows of result_self_evluate. Each row has an image, a title and
 * the content text in tv_enter.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AnilsysDataBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class Anyself_EvaltionAdapter extends BaseQuickAdapter<AnilsysDataBean, BaseViewHolder> {
    public Anyself_EvaltionAdapter() {
        super(R.layout.result_self_evluate);
    }

    @Override
    protected void convert(BaseViewHolder helper, AnilsysDataBean item) {
        // getHalf is passed straight in as a drawable resource id.
        helper.setImageResource(R.id.iv_img,item.getHalf());
        helper.setText(R.id.tv_medname,item.getTitle());
        helper.setText(R.id.tv_enter,item.getContent());
        // Registering tv_enter sends taps on it to the adapter's item-child click listener instead
        // of the row click listener.
        helper.addOnClickListener(R.id.tv_enter);
    }
}
