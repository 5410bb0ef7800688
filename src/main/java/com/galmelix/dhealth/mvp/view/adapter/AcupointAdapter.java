/*
 * Shows one acupoint per row of item_result_acupoint, with its Chinese name and its ISO code.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AcupointHumanBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class AcupointAdapter extends BaseQuickAdapter<AcupointHumanBean.AcuPointBean, BaseViewHolder> {
    public AcupointAdapter() {
        super(R.layout.item_result_acupoint);
    }

    @Override
    protected void convert(BaseViewHolder helper, AcupointHumanBean.AcuPointBean item) {
        helper.setText(R.id.tv_name,item.getSm_ch_name());
        // The ISO code goes into tv_enNanme, the second text view. Both fields are set on every
        // bind, so recycled rows never keep old text.
        helper.setText(R.id.tv_enNanme,item.getIso_code());
    }
}
