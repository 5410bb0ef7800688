/*
 * Shows each related disease entry from a StructorDetailsBean as one name line in the
 * item_department_disease layout, which HumanStruCheckVerifyAdapter also uses, so a layout change
 * affects both lists.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.StructorDetailsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class HumanStruDiseaseAdapter extends BaseQuickAdapter<StructorDetailsBean.RelateDiseaseListBean, BaseViewHolder> {
    public HumanStruDiseaseAdapter() {
        super(R.layout.item_department_disease);
    }

    @Override
    protected void convert(BaseViewHolder helper, StructorDetailsBean.RelateDiseaseListBean item) {
        helper.setText(R.id.tv_depart,item.getName());
    }
}
