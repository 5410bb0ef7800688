/*
 * Binds each home-page entry to an item_whatsup_home row, showing its name and remark and loading
 * its image URL into the background view.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HomeV3DataBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class WhatsUpAdapter extends BaseQuickAdapter<HomeV3DataBean.WhatUpBean, BaseViewHolder> {
    public WhatsUpAdapter() {
        super(R.layout.item_whatsup_home);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeV3DataBean.WhatUpBean item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_remark, item.getRemark());
        ImageView iv_bg_whatup = helper.getView(R.id.iv_bg_whatup);
        // Loading runs only for a non-empty URL; with none, nothing is set on the image view here.
        if (item.getImageUrl() != null && !TextUtils.isEmpty(item.getImageUrl())) {
            ImageLoader2.loadImage(iv_bg_whatup, item.getImageUrl());
        }
    }
}
