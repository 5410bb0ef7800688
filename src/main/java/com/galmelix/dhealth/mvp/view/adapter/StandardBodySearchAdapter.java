/*
 * Binds each standard-body search result to an item_body_search row, showing only its Chinese
 * name; no click handling is registered here.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.StandardBodySearchBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class StandardBodySearchAdapter extends BaseQuickAdapter<StandardBodySearchBean,BaseViewHolder> {
    public StandardBodySearchAdapter() {
        super(R.layout.item_body_search);
    }

    @Override
    protected void convert(BaseViewHolder helper, StandardBodySearchBean item) {
        helper.setText(R.id.tv_name,item.getChineseName());
    }
}
