/*
 * Binds each habit record to a list row: the description becomes the row name, and the check flag
 * picks a finished or unfinished icon, status label, text colour and badge background. The icon
 * also depends on the row's adapter position, so the first row uses one icon pair and every later
 * row uses the second pair.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HabitBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * @content 健康习惯
 */
public class Recy_HealthHabitsAdapter extends BaseQuickAdapter<HabitBean, BaseViewHolder> {
    private Context context;
    protected Recy_HealthHabitsAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, HabitBean item) {
        // The context is taken from the bound row view on each call, so the colour lookups below
        // use that view's context.
        context = helper.itemView.getContext();
        helper.setText(R.id.tv_sport_name,item.getDescription());
        ImageView iv_sportimg = helper.getView(R.id.iv_sportimg);
        // Position 0 selects the first icon pair; any other position selects the second.
        int pos = helper.getAdapterPosition();
        // Only the exact string "1" counts as checked and any other value falls to the unfinished
        // branch; a null flag throws here.
        if (item.getIsCheck().equals("1")) {
            if(pos == 0){
                iv_sportimg.setImageResource(R.drawable.icon_water_finished);
            }else{
                iv_sportimg.setImageResource(R.drawable.icon_sleep_finished);
            }
            helper.setText(R.id.tv_status, "已完成");
            helper.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.light_blue_body));
            helper.setBackgroundRes(R.id.tv_status, R.drawable.renctangle_habit_finished);
        }else{
            if(pos == 0){
                iv_sportimg.setImageResource(R.drawable.icon_water_unfinished);
            }else{
                iv_sportimg.setImageResource(R.drawable.icon_sleep_unfinished);
            }
            helper.setText(R.id.tv_status,"未完成");
            helper.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.light_orange_body));
            helper.setBackgroundRes(R.id.tv_status,R.drawable.renctangle_habit_unfinished);
        }
    }
}
