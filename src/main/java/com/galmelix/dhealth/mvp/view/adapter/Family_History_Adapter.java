/*
 * Shows each disease entry as a text cell whose color and background reflect the entry's selected
 * flag; the stored Context is used only to resolve color resources.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.History_Disease_Bean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class Family_History_Adapter extends BaseQuickAdapter<History_Disease_Bean.DieaseArrBean, BaseViewHolder> {
    private Context context;

    public Family_History_Adapter(Context context) {
        super(R.layout.item_family_history);
        this.context=context;
    }



    @Override
    protected void convert(BaseViewHolder helper, History_Disease_Bean.DieaseArrBean item) {
        TextView tv_disease=helper.getView(R.id.tv_disease);
        helper.setText(R.id.tv_disease,item.getName());
        // Both branches set color and background, so a recycled cell never keeps the previous
        // entry's look; a changed flag shows only after the row is rebound.
        if (!item.isSelected()){
            tv_disease.setTextColor(context.getResources().getColor(R.color.six_six));
            tv_disease.setBackgroundResource(R.drawable.renctangle_history_white);
        }else {
            tv_disease.setTextColor(context.getResources().getColor(R.color.light_blue_body));
            tv_disease.setBackgroundResource(R.drawable.renctangle_history_blue);
        }
    }
}
