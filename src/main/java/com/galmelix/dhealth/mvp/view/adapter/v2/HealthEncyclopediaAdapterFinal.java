/*
 * Binds an encyclopedia entry row with its title, introduction, pack size, point cost and cover
 * image. Empty fields fall back to fixed values: blank text, a "0MB" size, and the 免费 label
 * instead of a point value.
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

public class HealthEncyclopediaAdapterFinal extends BaseQuickAdapter<EncylopeDataBean, BaseViewHolder> {

    public HealthEncyclopediaAdapterFinal() {
        super(R.layout.item_encyclodia_disease_final);
    }

    @Override
    protected void convert(BaseViewHolder helper, EncylopeDataBean item) {
        if (!TextUtils.isEmpty(item.getName())) {
            helper.setText(R.id.tv_title_unity, item.getName());
        } else {
            helper.setText(R.id.tv_title_unity, "");
        }

        if (!TextUtils.isEmpty(item.getIntroduce())) {
            helper.setText(R.id.tv_content_unity, item.getIntroduce());
        } else {
            helper.setText(R.id.tv_content_unity, "");
        }

        if (!TextUtils.isEmpty(item.getAbPackSize())) {
            helper.setText(R.id.tv_size, item.getAbPackSize());
        } else {
            // Unlike the other text fields, a missing size shows "0MB" rather than blank.
            helper.setText(R.id.tv_size, "0MB");
        }
        if (item.getPoint() != null && !TextUtils.isEmpty(item.getPoint())) {
            // A non-empty point such as "20" is shown with the 活力值 suffix; a null or empty point
            // shows 免费.
            helper.setText(R.id.tv_activityPoint, item.getPoint() + "活力值");
        } else {
            helper.setText(R.id.tv_activityPoint, "免费");
        }
        // With no image URL the image view is cleared.
        if (!TextUtils.isEmpty(item.getImage())) {
            ImageView imageView = (ImageView) helper.getView(R.id.iv_heaimg);
            ImageLoader2.load(imageView, item.getImage());
        } else {
            // Glide's clear also cancels a load that an earlier row started for this view and that
            // has not finished, so no stale image appears.
            Glide.with(helper.itemView).clear((ImageView) helper.getView(R.id.iv_heaimg));
        }
    }
}
