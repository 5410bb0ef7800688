/*
 * Binds each day of a week strip to a cell with a day name and a circular day marker. The
 * background is set in three steps whose order decides the result: status first, then today's dark
 * circle, then the selection circle. Later steps override earlier ones, so a selected day always
 * ends dark blue.
 */
package com.galmelix.dhealth.mvp.view.adapter.v2;

import android.graphics.Color;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.WeekBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class WeekAdapter extends BaseQuickAdapter<WeekBean, BaseViewHolder> {

    public WeekAdapter() {
        super(R.layout.week_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, WeekBean weekBean) {


        helper.setText(R.id.tv_sunaday, weekBean.getDataName());


        //设置背景
        switch (weekBean.getStatus()) {
            // Status "0" clears the background by passing resource 0, and status "1" gives a light
            // blue circle; other values set nothing here.
            case "0":
                helper.setBackgroundRes(R.id.tv_day, 0);
                break;
            case "1":
                helper.setBackgroundRes(R.id.tv_day, R.drawable.circle_light_blue);
                break;
        }


        if (weekBean.isCurrent()) {//如果是今天 直接给颜色
            // Today shows the character 今 in white in place of its day number, while other days
            // show their number in dark grey.
            helper.setText(R.id.tv_day, "今");
            helper.setBackgroundRes(R.id.tv_day, R.drawable.circle_dark_blue);
            helper.setTextColor(R.id.tv_day, Color.parseColor("#ffffff"));
        } else {
            //日期
            helper.setText(R.id.tv_day, weekBean.getDay());
            helper.setTextColor(R.id.tv_day, Color.parseColor("#333333"));
        }

        //选中
        if (weekBean.isSelected()) {
            helper.setBackgroundRes(R.id.tv_day, R.drawable.circle_dark_blue);
        }

    }
}
