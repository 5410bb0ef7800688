/*
 * Lists lab-test encyclopedia entries in item_ency_disease, using the name as the title and the
 * intro as the description.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.EncoomonLabDiseaseBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class EncycLabAdapter extends BaseQuickAdapter<EncoomonLabDiseaseBean.ListLabBean, BaseViewHolder> {
    public EncycLabAdapter() {
        super(R.layout.item_ency_disease);
    }

    @Override
    protected void convert(BaseViewHolder helper, EncoomonLabDiseaseBean.ListLabBean item) {
        helper.setText(R.id.tv_disease_title,item.getName());
        // Shares its row layout and view ids with the exam and disease encyclopedia lists.
        helper.setText(R.id.tv_disease_desc,item.getIntro());

    }
}
