package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AbnormalSysBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The content list of a body system's screen: one row per summary entry of its abnormal results.
 */
public class AbnormalIndicatoraCobntentAdapter extends BaseQuickAdapter<AbnormalSysBean.SummaryListBean, BaseViewHolder> {
    public AbnormalIndicatoraCobntentAdapter() {
        super(R.layout.read_result_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AbnormalSysBean.SummaryListBean item) {
        helper.setText(R.id.tv_content, item.getTitle());
    }
}
