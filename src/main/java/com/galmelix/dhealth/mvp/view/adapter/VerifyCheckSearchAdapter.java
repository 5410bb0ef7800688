/*
 * Binds each exam entry from a check search result to an item_department_disease row, writing only
 * the exam name into the department text view.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.CheckSearchBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class VerifyCheckSearchAdapter extends BaseQuickAdapter<CheckSearchBean.ExamListBean, BaseViewHolder> {
    public VerifyCheckSearchAdapter() {
        super(R.layout.item_department_disease);
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckSearchBean.ExamListBean item) {
        helper.setText(R.id.tv_depart, item.getName());
    }
}
