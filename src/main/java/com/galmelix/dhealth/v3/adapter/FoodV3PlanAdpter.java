/*
 * Binds a meal-plan list with three row kinds registered in the constructor: a meal heading with
 * its calorie total, a food row with picture, name, amount and calories, and an add-food row.
 * convert fills views according to the row type. The add-food row has no case, so it is shown
 * exactly as its layout inflates.
 */
package com.galmelix.dhealth.v3.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FoodMealv3Bean;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FoodV3PlanAdpter extends BaseMultiItemQuickAdapter<FoodMealv3Bean.Mealv3Bean, BaseViewHolder> {


    public FoodV3PlanAdpter(List<FoodMealv3Bean.Mealv3Bean> data) {
        super(data);
        //0，为餐次标题，1，为对应的food数据，2，为默认添加数据
        addItemType(0, R.layout.item_type_food);
        addItemType(1, R.layout.item_typefood_details);
        addItemType(2, R.layout.item_typefood_addfood);
    }

    @Override
    protected void convert(BaseViewHolder helper, FoodMealv3Bean.Mealv3Bean item) {
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.tv_food_type, item.getName());
                // A total of zero shows blank instead of 0千卡, and other totals are rounded half
                // up, so 412.5 becomes 413.
                if (item.getCal() == 0.0) {
                    helper.setText(R.id.tv_sumk, "");
                } else {
                    helper.setText(R.id.tv_sumk, (int) (item.getCal() + .5) + "千卡");
                }
                break;
            case 1:
                // The id is used as the image source. Without an id, no image is loaded and a
                // recycled view's previous picture is cleared.
                if (item.getId() != null && !TextUtils.isEmpty(item.getId())) {
                    ImageLoader2.load((ImageView) helper.getView(R.id.iv_food), item.getId());
                } else {
                    Glide.with(helper.itemView).clear((ImageView) helper.getView(R.id.iv_food));
                }
                // Taps on the refresh area go to the adapter's item-child click listener, not to
                // the row click.
                helper.addOnClickListener(R.id.rl_refresh);
                helper.setText(R.id.tv_foodname, item.getName());
                // The rounded weight is followed directly by the quantity text with no space, so a
                // weight of 149.6 shows 150 and then the quantity.
                helper.setText(R.id.tv_count, (int) (item.getWeight() + 0.5) + item.getQuantity());
                helper.setText(R.id.tv_engenry, (int) (item.getCal() + 0.5) + "千卡");
                break;
        }
    }


}
