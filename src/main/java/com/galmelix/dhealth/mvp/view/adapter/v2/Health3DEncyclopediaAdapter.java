/*
 * Shows a name and a cover image for each encyclopedia entry. A missing name blanks the title, and
 * a missing image URL clears the image view.
 */
package com.galmelix.dhealth.mvp.view.adapter.v2;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.EncylopeDataBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class Health3DEncyclopediaAdapter extends BaseQuickAdapter<EncylopeDataBean, BaseViewHolder> {

    public Health3DEncyclopediaAdapter() {
        super(R.layout.item_encyclodia_disease_3d);
    }

    @Override
    protected void convert(BaseViewHolder helper, EncylopeDataBean item) {

        if (!TextUtils.isEmpty(item.getName())) {
            helper.setText(R.id.tv_title_unity, item.getName());
        } else {
            // Rows are recycled, so the empty string must be written; without it the previous
            // entry's title would stay in the view.
            helper.setText(R.id.tv_title_unity, "");
        }

        // With no image URL the view is cleared.
        if (!TextUtils.isEmpty(item.getImage())) {
            ImageView imageView = (ImageView) helper.getView(R.id.iv_heaimg);
            ImageLoader2.load(imageView, item.getImage());
        } else {
            // Glide's clear also cancels any load still pending for this recycled view, so an
            // earlier entry's image cannot land in this row.
            Glide.with(helper.itemView).clear((ImageView) helper.getView(R.id.iv_heaimg));
        }

    }
}
