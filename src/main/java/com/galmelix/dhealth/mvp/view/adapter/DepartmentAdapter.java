/*
 * Shows each department's name in tv_depart of item_department_disease. This row layout is also
 * used by the selectable department lists and the disease search list.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DepartmentBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class DepartmentAdapter extends BaseQuickAdapter<DepartmentBean, BaseViewHolder> {
    public DepartmentAdapter() {
        super(R.layout.item_department_disease);
    }
    @Override
    protected void convert(BaseViewHolder helper, DepartmentBean item) {
        helper.setText(R.id.tv_depart,item.getName());

    }
}
