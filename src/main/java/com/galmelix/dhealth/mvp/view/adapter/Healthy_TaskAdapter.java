/*
 * Lists health missions: type "0" missions show how many days they have been kept up, and the
 * others show their description followed by minutes. The check flag switches both status icons
 * together, and the whole row is a child click target.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HealthTaskBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class Healthy_TaskAdapter extends BaseQuickAdapter<HealthTaskBean.HealthMissionListBean, BaseViewHolder> {
    public Healthy_TaskAdapter() {
        super(R.layout.item_health_task);
    }

    @Override
    protected void convert(BaseViewHolder helper, HealthTaskBean.HealthMissionListBean item) {
        helper.addOnClickListener(R.id.ll_bunch);
        helper.setText(R.id.tv_habitname, item.getHabitName());
        // equals is called on missionType here and on isCheck below, so both must be non-null for
        // every item.
        if (item.getMissionType().equals("0")){
            helper.setText(R.id.tv_habittime, "已坚持" + item.getCount() + "天");
        }else {
            helper.setText(R.id.tv_habittime, item.getDescription()+"分钟");
        }

        if (item.getIsCheck().equals("1")) {
            helper.setImageResource(R.id.iv_punch, R.drawable.sport_finish);
            helper.setImageResource(R.id.iv_clockin, R.drawable.icon_clockin);
        } else {
            helper.setImageResource(R.id.iv_punch, R.drawable.icon_unfinished);
            helper.setImageResource(R.id.iv_clockin, R.drawable.icon_unclockin);
        }

    }
}
