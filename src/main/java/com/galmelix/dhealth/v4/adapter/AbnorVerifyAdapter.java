package com.galmelix.dhealth.v4.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.ExamLabBean;

/**
 * The examinations or tests that go with an abnormal indicator: name and introduction.
 */
public class AbnorVerifyAdapter extends BaseQuickAdapter<ExamLabBean.ExamBean, BaseViewHolder> {

    public AbnorVerifyAdapter() {
        super(R.layout.item_abnor_verify);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExamLabBean.ExamBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_intro, item.getIntro());
    }
}
