/*
 * Lists one body-system result per row, showing the system name and an icon chosen from that name.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AbnormalSysBean;
import com.galmelix.dhealth.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class AnyLysisResultAdapter extends BaseQuickAdapter<AbnormalSysBean, BaseViewHolder> {
    public AnyLysisResultAdapter() {
        super(R.layout.result_anysis);
    }

    @Override
    protected void convert(BaseViewHolder helper, AbnormalSysBean item) {
        helper.setText(R.id.tv_name,item.getSysName());
        // The icon is looked up from the system name itself through CommonUtils.getSysIconRes, not
        // from a separate code field.
        helper.setImageResource(R.id.iv_sys, CommonUtils.getSysIconRes(item.getSysName()));


    }
}
