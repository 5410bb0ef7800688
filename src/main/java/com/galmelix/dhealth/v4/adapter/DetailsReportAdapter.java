/*
 * Fills report detail rows with the item name, result and normal range, writing empty text where a
 * field is empty. Rows alternate between two background colors by position. The status code
 * chooses the arrow icon and the result text color.
 */
package com.galmelix.dhealth.v4.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.VerfyDetailsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class DetailsReportAdapter extends BaseQuickAdapter<VerfyDetailsBean, BaseViewHolder> {
    public DetailsReportAdapter() {
        super(R.layout.item_setails_report_verfy);
    }

    @Override
    protected void convert(BaseViewHolder helper, VerfyDetailsBean item) {
       // Empty strings are written explicitly so a recycled row never keeps the previous item's
       // text.
       if(!TextUtils.isEmpty(item.getName())){
           helper.setText(R.id.tv_contentName,item.getName());
       }else{
           helper.setText(R.id.tv_contentName,"");
       }
        if(!TextUtils.isEmpty(item.getValue())){
            helper.setText(R.id.tv_result,item.getValue());
        }else{
            helper.setText(R.id.tv_result,"");
        }
        if(!TextUtils.isEmpty(item.getNormalRange())){
            helper.setText(R.id.tv_range,item.getNormalRange());
        }else{
            helper.setText(R.id.tv_range,"");
        }

        // Odd positions (1, 3, ...) get #FFFFFF and even positions (0, 2, ...) get #FFE7F3FA,
        // which produces the striped pattern.
        if (1 ==(helper.getAdapterPosition() % 2)) {
            helper.setBackgroundColor(R.id.ll_bg, Color.parseColor("#FFFFFF"));

        } else {
            helper.setBackgroundColor(R.id.ll_bg, Color.parseColor("#FFE7F3FA"));
        }
        ImageView iv_status = helper.getView(R.id.iv_status);
        // Codes "0" and "4" show no icon and use #2E2E2E text. "1" shows the up icon and "2" the
        // down icon, both with #890000 text. "3" uses #890000 text with no icon. Any other code
        // changes neither, so a recycled row keeps its previous icon and color.
        switch (item.getStatus()){
            case "0":
                iv_status.setVisibility(View.GONE);
                helper.setTextColor(R.id.tv_result,Color.parseColor("#2E2E2E"));
                break;
            case "1":
                iv_status.setVisibility(View.VISIBLE);
                iv_status.setImageResource(R.drawable.img_redetails_up);
                helper.setTextColor(R.id.tv_result,Color.parseColor("#890000"));
                break;
            case "2":
                iv_status.setVisibility(View.VISIBLE);
                iv_status.setImageResource(R.drawable.img_redetails_dwon);
                helper.setTextColor(R.id.tv_result,Color.parseColor("#890000"));
                break;
            case "3":
                iv_status.setVisibility(View.GONE);
                helper.setTextColor(R.id.tv_result,Color.parseColor("#890000"));
                break;
            case "4":
                iv_status.setVisibility(View.GONE);
                helper.setTextColor(R.id.tv_result,Color.parseColor("#2E2E2E"));
                break;
        }
    }
}
