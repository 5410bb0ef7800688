/*
 * Lists exercise items as "sport-strength" with duration and calorie burn, plus finished and
 * check-in icons driven by a status string. Both the title and the check-in icon report taps to
 * the adapter's child-click listener.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HealthySportBean;
import com.galmelix.dhealth.utils.CalorieCalculator;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class Health_Sports_Adapter extends BaseQuickAdapter<HealthySportBean, BaseViewHolder> {
    public Health_Sports_Adapter() {
        super(R.layout.item_health_sport);
    }

    @Override
    protected void convert(BaseViewHolder helper, HealthySportBean item) {
        helper.addOnClickListener(R.id.iv_clockin);
        helper.addOnClickListener(R.id.tv_habitname);
        helper.setText(R.id.tv_habitname, item.getSport() + "-" + item.getStrength());
        // CalorieCalculator converts the max-cost value to a whole number before it is shown in
        // kcal.
        int engery= CalorieCalculator.parseRoundedInt(item.getMaxCost());
        helper.setText(R.id.tv_habittime, "耗时" + item.getMaxTime() + "分钟" + " / " + "消耗" + engery + "kcal");
        // Status "1" marks the item done; any other value, including null, shows both unfinished
        // icons, since equals is called on the literal.
        if ("1".equals(item.getStatus())){
            helper.setImageResource(R.id.iv_punch, R.drawable.sport_finish);
            helper.setImageResource(R.id.iv_clockin, R.drawable.icon_clockin);
        }else {
            helper.setImageResource(R.id.iv_punch, R.drawable.icon_unfinished);
            helper.setImageResource(R.id.iv_clockin, R.drawable.icon_unclockin);
        }

    }
}
