/*
 * Renders each HumanSysBean as a selectable text chip whose status flag picks a text color and the
 * blue-named background when true, or another color and the gray-named background when false.
 * Because each branch sets both, a recycled chip never keeps the previous item's look.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HumanSysBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class HumanSysAxapter extends BaseQuickAdapter<HumanSysBean,BaseViewHolder> {
    public HumanSysAxapter() {
        super(R.layout.item_human_sysx);
    }

    @Override
    protected void convert(BaseViewHolder helper, HumanSysBean item) {
        TextView tv_sys=helper.getView(R.id.tv_sys);
        tv_sys.setText(item.getName());
        boolean status=item.isStatus();
        if (status){
            tv_sys.setTextColor(Color.parseColor("#FF00A3F0"));
            tv_sys.setBackgroundResource(R.drawable.renctangle_humansys_blue);
        }else {
            tv_sys.setTextColor(Color.parseColor("#666666"));
            tv_sys.setBackgroundResource(R.drawable.renctangle_humansys_gray);
        }
    }
}
