/*
 * Binds each abnormal-summary entry of an abnormal-system result to one row of the
 * abnormal_indicator_item layout. Only the entry's title is shown.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AbnormalSysBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class AbnormalIndicatoraDAPTER extends BaseQuickAdapter<AbnormalSysBean.SummaryListBean, BaseViewHolder> {
    public AbnormalIndicatoraDAPTER() {
        super(R.layout.abnormal_indicator_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AbnormalSysBean.SummaryListBean item) {
       // convert runs on every bind, so a recycled row always gets the current entry's title.
       helper.setText(R.id.tv_content,item.getTitle());
    }
}
