/*
 * Binds each self-evaluation entry to an item_self_evaluate row, showing its title and setting the
 * image from the drawable resource id the bean returns.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AnilsysDataBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class SelfEvaluateAdapter extends BaseQuickAdapter<AnilsysDataBean, BaseViewHolder> {
    public SelfEvaluateAdapter() {
        super(R.layout.item_self_evaluate);
    }

    @Override
    protected void convert(BaseViewHolder helper, AnilsysDataBean item) {
        helper.setText(R.id.tv_nameSel, item.getTitle());
        helper.setImageResource(R.id.iv_selImg, item.getHalf());
    }
}
