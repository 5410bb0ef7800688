/*
 * Binds each Report to one list row by filling in its title, exception count and date. It also
 * marks one row as chosen: the row whose position equals selectedPosition gets the chosen icon and
 * a highlighted background, and every other row gets the plain pair.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Report;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public final class HistoryReportListAdapter extends BaseQuickAdapter<Report, BaseViewHolder> {

    /**
     * Compared with each row's position in convert. It is an int field, so it starts at zero.
     */
    private int selectedPosition;


    @Override
    protected void convert(BaseViewHolder helper, Report item) {
        BaseViewHolder holder;
        // The text fields are filled only when both the item and the holder are non-null. Each
        // setter returns the holder, so every call chains off the previous call's result.
        if(item != null&&helper!=null){
            holder=helper.setText(R.id.item_tv_title, item.getReportName());
            if(holder!=null){
                // String.valueOf turns the exception count into text before it reaches setText.
                holder=holder.setText(R.id.item_tv_content_1, String.valueOf(item.getReportExceptionNum()));
                if(holder!=null){
                    holder=holder.setVisible(R.id.item_tv_content_1, true);
                    if(holder!=null){
                        holder=holder.setVisible(R.id.item_tv_content_2, true);
                        if(holder!=null){
                            holder.setText(R.id.item_tv_date, item.getReportDate());
                        }
                    }
                }
            }
        }

        // Both branches set the icon and the background. Rows are recycled, so a row that was
        // drawn as chosen would keep that look if the other branch did not reset it.
        if(helper!=null&&helper.getPosition()==this.selectedPosition){
            helper.setImageResource(R.id.iv_choose, R.drawable.icon_yes_choose);
            helper.setBackgroundRes(R.id.item_report_all, R.drawable.renctangle_bg_item_reservation_report_selectted);
        }else{
            if(helper!=null){
                helper.setImageResource(R.id.iv_choose, R.drawable.icon_no_choose);
            }

            if(helper!=null){
                helper.setBackgroundRes(R.id.item_report_all, R.drawable.renctangle_bg_item_reservation_report);
            }
        }

    }

    protected HistoryReportListAdapter() {
        super(0);
    }
}
