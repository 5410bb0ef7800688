/*
 * Binds each recommended rehabilitation item to an item_rehabilitation row, showing its name and
 * loading its small icon URL into the image view through the shared image loader.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.widget.ImageView;

import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.RecommnedScoreBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * @content 康复训练的Adapter
 */
public class Recy_RehabilitationAdapter extends BaseQuickAdapter<RecommnedScoreBean, BaseViewHolder> {

    public Recy_RehabilitationAdapter() {
        super(R.layout.item_rehabilitation);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommnedScoreBean item) {
        helper.setText(R.id.tv_name,item.getName());
        ImageView ivimg = helper.getView(R.id.iv_img);
        // The view and URL go straight to the loader, with no empty check here.
        ImageLoader2.loadImage(ivimg,item.getSmallIcon());
    }
}
