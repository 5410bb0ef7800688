/*
 * Shows each related check entry from a StructorDetailsBean as one name line in the
 * item_department_disease layout, which HumanStruDiseaseAdapter also uses.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.StructorDetailsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class HumanStruCheckVerifyAdapter extends BaseQuickAdapter<StructorDetailsBean.RelateVeriCheckean, BaseViewHolder> {
    public HumanStruCheckVerifyAdapter() {
        super(R.layout.item_department_disease);
    }

    @Override
    protected void convert(BaseViewHolder helper, StructorDetailsBean.RelateVeriCheckean item) {
        helper.setText(R.id.tv_depart,item.getName());
    }
}
