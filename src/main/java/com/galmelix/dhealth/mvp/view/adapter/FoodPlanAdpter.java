/*
 * Renders a meal plan as one flat list mixing row kinds chosen by each FoodPlanBean's item type: 0
 * is a meal heading with a calorie total, 1 is a food row with image, amount and calories, and 2
 * is an add-food row. Type 2 gets no binding in convert, so it appears as its layout defines it.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FoodPlanBean;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

//饮食情况
public class FoodPlanAdpter extends BaseMultiItemQuickAdapter<FoodPlanBean, BaseViewHolder> {
    public FoodPlanAdpter(List<FoodPlanBean> data) {
        super(data);
        addItemType(0, R.layout.item_type_food);  //--*-餐食分类对应显示的标题项
        addItemType(1, R.layout.item_typefood_details);  // （2）-----*对应食物详细
        addItemType(2, R.layout.item_typefood_addfood);//（3）--对应添加食物

    }

    @Override
    protected void convert(BaseViewHolder helper, FoodPlanBean item) {
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.tv_food_type, item.getName());
                // A heat of exactly 0 leaves the total blank instead of showing 0 kcal.
                if (item.getHeat() == 0) {
                    helper.setText(R.id.tv_sumk, "");
                } else {
                    // Adding 0.5 before the int cast rounds half up for non-negative values, e.g.
                    // 349.5 becomes 350 and 349.4 becomes 349.
                    helper.setText(R.id.tv_sumk, (int) (item.getHeat() + 0.5) + "千卡");
                }
                break;
            case 1:
                if (item.getImageUrl() != null && !TextUtils.isEmpty(item.getImageUrl())) {
                    ImageLoader2.loadImage(((ImageView) helper.getView(R.id.iv_food)), item.getImageUrl());
                } else {
                    Glide.with(helper.itemView).clear((ImageView) helper.getView(R.id.iv_food));
                }
                // Registers the refresh area so taps on it reach the adapter's child-click
                // listener.
                helper.addOnClickListener(R.id.rl_refresh);
                helper.setText(R.id.tv_foodname, item.getName());
                helper.setText(R.id.tv_count, (int) (item.getWeight() + 0.5) + item.getUnit());
                helper.setText(R.id.tv_engenry, (int) (item.getHeat() + 0.5) + "千卡");
                break;
        }
    }
}
