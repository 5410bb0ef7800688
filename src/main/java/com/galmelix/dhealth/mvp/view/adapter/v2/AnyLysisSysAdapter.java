/*
 * Shows one body system per row: its name, how many diseases it lists, and an icon that
 * CommonUtils picks from its system code.
 */
package com.galmelix.dhealth.mvp.view.adapter.v2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.Anlys_Disease_Bean;
import com.galmelix.dhealth.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class AnyLysisSysAdapter extends BaseQuickAdapter<Anlys_Disease_Bean, BaseViewHolder> {
    public AnyLysisSysAdapter() {
        super(R.layout.result_anysis_sys);
    }

    @Override
    protected void convert(BaseViewHolder helper, Anlys_Disease_Bean item) {
        helper.setText(R.id.tv_name, item.getSysName());
        if (item.getSysDiseaseList() != null && item.getSysDiseaseList().size() > 0) {
            // The count is joined to a String because an int passed to setText would be taken as a
            // string resource id. A null or empty list shows "0".
            helper.setText(R.id.tv_num, "" + item.getSysDiseaseList().size());
        } else {
            helper.setText(R.id.tv_num, "0");
        }
        helper.setImageResource(R.id.iv_sys, CommonUtils.getNewSysIconRes(item.getSysCode()));
    }
}
