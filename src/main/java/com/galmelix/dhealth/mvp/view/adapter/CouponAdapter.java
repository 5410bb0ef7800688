/*
 * Binds one course-style entry per row: an image resource, the speaker name behind a "speaker:"
 * label, a description and a progress value.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.CouponBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class CouponAdapter extends BaseQuickAdapter<CouponBean, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, CouponBean item) {
        helper.setImageResource(R.id.iv_image, item.getImageResorce());
        helper.setText(R.id.tv_author, "主讲人： " + item.getAuthorName());
        helper.setText(R.id.tv_desc, item.getDesc());
        // The progress value is passed straight to the progress bar, so it must be in that bar's
        // scale.
        helper.setProgress(R.id.pro_progress, item.getProgress());
    }
    /**
     * Protected, so only subclasses or classes in this package can construct it.
     */
    protected CouponAdapter() {
        super(0);
    }
}
