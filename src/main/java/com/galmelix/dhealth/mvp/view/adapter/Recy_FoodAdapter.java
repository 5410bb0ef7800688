/*
 * Shows recommended meal items, each with its name and an image that ImageLoader2 loads using the
 * item's id as the source.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FoodMealv3Bean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 推荐饮食适配器
 */
public class Recy_FoodAdapter extends BaseQuickAdapter<FoodMealv3Bean.Mealv3Bean, BaseViewHolder> {


    public Recy_FoodAdapter() {
        super(R.layout.item_food);

    }


    @Override
    protected void convert(BaseViewHolder helper, FoodMealv3Bean.Mealv3Bean item) {
        helper.setText(R.id.tv_name, item.getName());
        // An item with a null or empty id gets no image load; only the name is set.
        if (null != item.getId() && !TextUtils.isEmpty(item.getId())) {
            ImageLoader2.load((ImageView) helper.getView(R.id.iv_img), item.getId());

        }
    }
}
