/*
 * Lists disease search results by name, reusing the item_department_disease row and its tv_depart
 * text view.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DepartmentDiseaseBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class DiseaseSearchAdapter extends BaseQuickAdapter<DepartmentDiseaseBean, BaseViewHolder> {
    public DiseaseSearchAdapter() {
        super(R.layout.item_department_disease);
    }

    @Override
    protected void convert(BaseViewHolder helper, DepartmentDiseaseBean item) {
        // Only the disease name is shown, and it is replaced on every bind.
        helper.setText(R.id.tv_depart,item.getName());

    }
}
