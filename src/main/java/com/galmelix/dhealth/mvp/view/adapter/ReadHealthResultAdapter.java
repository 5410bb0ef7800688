/*
 * Shows each AnilsysDataBean's content as a single line of text in a read_result_item row.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AnilsysDataBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ReadHealthResultAdapter extends BaseQuickAdapter<AnilsysDataBean, BaseViewHolder> {

    public ReadHealthResultAdapter() {
        super(R.layout.read_result_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AnilsysDataBean item) {
        helper.setText(R.id.tv_content, item.getContent());
    }
}
