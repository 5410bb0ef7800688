/*
 * Binds each vitality point record to a row with a gain-or-loss icon, a coloured point value, the
 * record name and its creation time.
 */
package com.galmelix.dhealth.mvp.view.adapter.v2;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.VitalityRecordBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class VitalityRecordAdapter extends BaseQuickAdapter<VitalityRecordBean, BaseViewHolder> {

    public VitalityRecordAdapter() {
        super(R.layout.item_vitality_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, VitalityRecordBean item) {

        ImageView ivstatus = (ImageView) helper.getView(R.id.iv_status);//获得的还是失去

        TextView tv_vitality = (TextView) helper.getView(R.id.tv_vitality);
        //0:获得，其他：失去
        if ("0".equals(item.getType())) {
            // The colours are ARGB hex strings: dark grey text for gains and orange for losses.
            tv_vitality.setTextColor(Color.parseColor("#FF333333"));
            tv_vitality.setText(item.getPoint());
            ivstatus.setImageResource(R.drawable.icon_vitalityincrease);
        } else {
            tv_vitality.setTextColor(Color.parseColor("#FFF5A623"));
            tv_vitality.setText(item.getPoint());
            ivstatus.setImageResource(R.drawable.icon_vitalityrecord);
        }

        helper.setText(R.id.tv_taskname, item.getName());//名称

        helper.setText(R.id.tv_time, item.getCreateTime());


    }
}
