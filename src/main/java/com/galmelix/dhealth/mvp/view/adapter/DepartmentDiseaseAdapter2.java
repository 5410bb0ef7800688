/*
 * Shows DepartmentDiseaseBean names in tv_depart of the item_department_disease_2 row layout.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DepartmentDiseaseBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class DepartmentDiseaseAdapter2 extends BaseQuickAdapter<DepartmentDiseaseBean, BaseViewHolder> {
    public DepartmentDiseaseAdapter2() {
        super(R.layout.item_department_disease_2);

    }

    @Override
    protected void convert(BaseViewHolder helper, DepartmentDiseaseBean item) {
        // Only the name is bound, and it is set afresh on each bind of a row.
        helper.setText(R.id.tv_depart,item.getName());

    }
}
