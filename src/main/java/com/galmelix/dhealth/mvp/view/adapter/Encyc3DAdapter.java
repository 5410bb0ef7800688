/*
 * Lists 3D model entries with a thumbnail, name, introduction, package size and point cost.
 * Defaults are filled in when the size or the cost is missing.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.Encoomone3DBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class Encyc3DAdapter extends BaseQuickAdapter<Encoomone3DBean.List3DbdBean, BaseViewHolder> {
    public Encyc3DAdapter() {
        super(R.layout.item_ency3d_disease);
    }

    @Override
    protected void convert(BaseViewHolder helper, Encoomone3DBean.List3DbdBean item) {

        // An empty image address skips loading and clears iv_heaimg.
        if (!TextUtils.isEmpty(item.getImage())) {
            ImageLoader2.loadImage((ImageView) helper.getView(R.id.iv_heaimg), item.getImage());

        } else {
            // Clearing the view cancels any pending Glide load, so a reused row does not keep the
            // previous item's image.
            Glide.with(helper.itemView).clear((ImageView) helper.getView(R.id.iv_heaimg));
        }
        helper.setText(R.id.tv_title_unity, item.getName());
        helper.setText(R.id.tv_content_unity, item.getIntroduce());
        // A missing or empty size shows "0MB".
        if (!TextUtils.isEmpty(item.getAbPackSize())) {
            helper.setText(R.id.tv_size, item.getAbPackSize());
        } else {
            helper.setText(R.id.tv_size, "0MB");
        }
        // A missing point value shows "free". Otherwise the value gets the "vitality points"
        // suffix, so "20" shows "20活力值".
        if (item.getPoint() == null || TextUtils.isEmpty(item.getPoint())) {
            helper.setText(R.id.tv_activityPoint, "免费");
        }else {
            helper.setText(R.id.tv_activityPoint,item.getPoint()+"活力值");
        }
    }
}
