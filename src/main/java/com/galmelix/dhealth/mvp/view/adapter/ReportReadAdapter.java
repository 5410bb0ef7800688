/*
 * BaseQuickAdapter inflates read_result_item for each row and calls convert, which only sets the
 * entry's title text.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.ReportDetailsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * A read report's summary: one row per summary entry, showing its title.
 */
public class ReportReadAdapter extends BaseQuickAdapter<ReportDetailsBean.SummaryListBean, BaseViewHolder> {
    public ReportReadAdapter() {
        super(R.layout.read_result_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportDetailsBean.SummaryListBean item) {
        // The title is set on every bind, so a recycled row never keeps an earlier entry's title.
        helper.setText(R.id.tv_content, item.getTitle());
    }
}
