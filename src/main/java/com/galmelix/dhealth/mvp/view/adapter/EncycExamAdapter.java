/*
 * Lists examination encyclopedia entries in item_ency_disease, using the name as the title and the
 * intro as the description.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.EncoomoneExamBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class EncycExamAdapter  extends BaseQuickAdapter<EncoomoneExamBean.ListExamBean, BaseViewHolder> {
    public EncycExamAdapter() {
        super(R.layout.item_ency_disease);
    }

    @Override
    protected void convert(BaseViewHolder helper, EncoomoneExamBean.ListExamBean item) {
        helper.setText(R.id.tv_disease_title,item.getName());
        // Uses the same row layout and view ids as the lab and disease encyclopedia lists.
        helper.setText(R.id.tv_disease_desc,item.getIntro());

    }
}
