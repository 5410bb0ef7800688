/*
 * Shows a flat list in which each row carries an item's name and an image loaded from its URL, and
 * every row uses the single layout given to the base adapter.
 */
package com.galmelix.dhealth.v3.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HomeV3DataBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class Home_Add_Expand_Adapter extends BaseQuickAdapter<HomeV3DataBean.WhatUpBean, BaseViewHolder> {


    public Home_Add_Expand_Adapter() {
        super(R.layout.item_week_expend_ad);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeV3DataBean.WhatUpBean item) {
        // The name is set on every bind, so a recycled row never keeps the previous item's text.
        helper.setText(R.id.tv_name, item.getName());
        ImageView iv_img = (ImageView) helper.getView(R.id.iv_img);
        // An empty URL skips loading and clears the image a recycled row showed before.
        if (!TextUtils.isEmpty(item.getImageUrl())){
            ImageLoader2.load(iv_img, item.getImageUrl());
        } else {
            Glide.with(iv_img).clear(iv_img);
        }

    }
}
