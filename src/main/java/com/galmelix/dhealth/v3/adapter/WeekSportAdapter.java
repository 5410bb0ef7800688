/*
 * Renders a day's sports as rows, each with an icon chosen by the type code, the sport name, and a
 * line giving duration and energy used.
 */
package com.galmelix.dhealth.v3.adapter;

import android.widget.ImageView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.SportV3Bean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class WeekSportAdapter extends BaseQuickAdapter<SportV3Bean.DayBean, BaseViewHolder> {


    public WeekSportAdapter() {
        super(R.layout.item_week_sport_v3);
    }

    @Override
    protected void convert(BaseViewHolder helper, SportV3Bean.DayBean item) {
        //typeCode  1 有氧 2 抗阻 3 热身
        ImageView iv_sport = (ImageView) helper.getView(R.id.iv_sport);
        // Codes "1" and "2" each have their own icon, while "3" and any other code share the same
        // icon.
        switch (item.getTypeCode()){
            case "1":
                iv_sport.setImageResource(R.drawable.image_youyang);
                break;
            case "2":
                iv_sport.setImageResource(R.drawable.image_kangzu);
                break;
            case "3":
                iv_sport.setImageResource(R.drawable.image_reshen);
                break;
                default: iv_sport.setImageResource(R.drawable.image_reshen);
                    break;
        }

        helper.setText(R.id.tv_sportName, item.getName());
        // Duration and cost are joined as they are, so 30 and 200 give "30min/ 消耗200kcal".
        helper.setText(R.id.tv_sport_desc, item.getDuration() + "min/ 消耗" + item.getCost() + "kcal");
    }
}
