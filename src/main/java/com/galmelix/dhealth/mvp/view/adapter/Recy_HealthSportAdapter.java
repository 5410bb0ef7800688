/*
 * Binds each sport record to a list row showing its name, its maximum time with the minutes
 * suffix, and its completion state. The status string picks one of two styles, finished or
 * unfinished, which sets the icon, status label, text colour and badge background together.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HealthySportBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * @content 运动习惯
 */
public class Recy_HealthSportAdapter extends BaseQuickAdapter<HealthySportBean, BaseViewHolder> {
    private Context context;
    protected Recy_HealthSportAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, HealthySportBean item) {
        context = helper.itemView.getContext();
        helper.setText(R.id.tv_sport_name,item.getSport());
        // The time is concatenated as returned, so a max time of 30 shows as 30 followed by the
        // minutes suffix.
        helper.setText(R.id.tv_time,item.getMaxTime()+"分钟");
        ImageView iv_sportimg = helper.getView(R.id.iv_sportimg);
        // Only "1" is treated as finished; a null status throws here.
        if (item.getStatus().equals("1")) {
            iv_sportimg.setImageResource(R.drawable.icon_finished);
            helper.setText(R.id.tv_status, "已完成");
            helper.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.light_blue_body));
            helper.setBackgroundRes(R.id.tv_status, R.drawable.renctangle_habit_finished);
        }else{
            iv_sportimg.setImageResource(R.drawable.icon_unfinished);
            helper.setText(R.id.tv_status,"未完成");
            helper.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.light_orange_body));
            helper.setBackgroundRes(R.id.tv_status,R.drawable.renctangle_habit_unfinished);
        }
        helper.setText(R.id.tv_sport_name,item.getSport());
    }
}
