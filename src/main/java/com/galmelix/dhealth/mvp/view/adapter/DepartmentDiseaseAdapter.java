/*
 * Shows the name of each department disease in tv_partMnet of item_departdes_disease.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DepartmentDiseaseBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class DepartmentDiseaseAdapter extends BaseQuickAdapter<DepartmentDiseaseBean, BaseViewHolder> {
    public DepartmentDiseaseAdapter() {
        super(R.layout.item_departdes_disease);

    }

    @Override
    protected void convert(BaseViewHolder helper, DepartmentDiseaseBean item) {
       // Only the name is bound, and it is rewritten on every bind, so reused rows show the
       // current item.
       helper.setText(R.id.tv_partMnet,item.getName());

    }
}
