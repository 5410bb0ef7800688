/*
 * Shows each item string as an image loaded by ImageLoader2 under one status label shared by all
 * rows. The status is fixed when the adapter is built: 0 shows "待识别" and any other value shows
 * "识别失败".
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class Photos_Report_Adapter extends BaseQuickAdapter<String, BaseViewHolder> {

    //0：待识别，其他：识别失败
    private int status;  // 添加一个字段来存储状态值

    public Photos_Report_Adapter(int status) {
        super(R.layout.item_photos_reporter);
        this.status = status;
    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView ivWaitig = helper.getView(R.id.iv_rerport);
        TextView tv_status = helper.getView(R.id.tv_status);
        if (status == 0) {
            tv_status.setText("待识别");
        } else {
            tv_status.setText("识别失败");
        }
        // The item string is handed to ImageLoader2.load unchanged.
        ImageLoader2.load(ivWaitig, item);

    }
}
