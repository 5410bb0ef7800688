/*
 * Lists disease encyclopedia entries in item_ency_disease, showing each name with its description.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.EncoomonDiseaseBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class EncyclDieaseAdapter extends BaseQuickAdapter<EncoomonDiseaseBean.ListDiseaseBean, BaseViewHolder> {
    public EncyclDieaseAdapter() {
        super(R.layout.item_ency_disease);
    }

    @Override
    protected void convert(BaseViewHolder helper, EncoomonDiseaseBean.ListDiseaseBean item) {
        helper.setText(R.id.tv_disease_title,item.getName());
        // This list fills the description view from getDescription, whereas the exam and lab lists
        // use getIntro.
        helper.setText(R.id.tv_disease_desc,item.getDescription());

    }
}
