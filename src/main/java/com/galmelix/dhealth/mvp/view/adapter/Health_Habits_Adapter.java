/*
 * Lists habits with a name, a kept-up-for-N-days count, a remote icon and a check-in mark; the
 * whole row is registered as a child click target.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.widget.ImageView;

import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HabitBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class Health_Habits_Adapter extends BaseQuickAdapter<HabitBean, BaseViewHolder> {
    public Health_Habits_Adapter() {
        super(R.layout.item_health_habit);
    }

    @Override
    protected void convert(BaseViewHolder helper, HabitBean item) {
        helper.addOnClickListener(R.id.ll_bunch);
        helper.setText(R.id.tv_habitname, item.getHabitName());
        helper.setText(R.id.tv_habittime, "已坚持" + item.getCount() + "天");
        ImageView ivpuch = helper.getView(R.id.iv_punch);
        ImageLoader2.loadImage(ivpuch, item.getIcon());
        // equals is called on isCheck itself, so it must be non-null for every item; only "1"
        // shows the checked-in mark.
        if (item.getIsCheck().equals("1")) {
            helper.setImageResource(R.id.iv_clockin, R.drawable.icon_clockin);
        } else {
            helper.setImageResource(R.id.iv_clockin, R.drawable.icon_unclockin);
        }

    }
}
