/*
 * Backs a list of strings with rows of the score_integeral_way_item layout, and each row keeps the
 * content its layout defines.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class IntegeralGetWayAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    public IntegeralGetWayAdapter() {
        super(R.layout.score_integeral_way_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
    }
}
