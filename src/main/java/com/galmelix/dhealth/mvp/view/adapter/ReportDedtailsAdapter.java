/*
 * Renders report details as a multi-type list in which type 1 rows are name headers and type 0
 * rows are detail entries. convert reads the row's view type, casts the entity to the item-list
 * bean and hands it to the matching binder. Detail rows show an arrow from the status code, hide
 * the dotted divider on the last item, show the range block only for value records, and register
 * the editor area for the adapter's child-click listener.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.ReportDetailsBean;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * @content 报告详情
 */
public class ReportDedtailsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public ReportDedtailsAdapter(List<MultiItemEntity> data) {
        super(data);
        // These type ids must match getItemType of the entities in the data list.
        addItemType(1, R.layout.item_report_name);
        addItemType(0, R.layout.item_report_details);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        // Both branches cast to the same bean, so an entity of type 0 or 1 that is not that bean
        // throws ClassCastException; other types are left unbound.
        switch (holder.getItemViewType()) {
            case 0:
                bindItemDetails(holder, (ReportDetailsBean.PanelListBean.ItemListBean) item);
                break;
            case 1:
                bindItemName(holder, (ReportDetailsBean.PanelListBean.ItemListBean) item);
                break;
        }
    }

    private void bindItemDetails(BaseViewHolder holder, ReportDetailsBean.PanelListBean.ItemListBean item) {
        RelativeLayout rl_range = holder.getView(R.id.rl_range);
        View viewdotted = holder.getView(R.id.viewdotted);
        TextView tv_status = holder.getView(R.id.tv_status);
        //状态  1：偏高；2：偏低
        if("1".equals(item.getStatus())){
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText("↑");
        }else if("2".equals(item.getStatus())){
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText("↓");
        }else{
            tv_status.setVisibility(View.GONE);
        }
        // Hiding the divider on the last item keeps a trailing line from showing below the group.
        if (item.isLast()){
            viewdotted.setVisibility(View.GONE);
        }else{
            viewdotted.setVisibility(View.VISIBLE);
        }
        // Only the exact record type "value" shows the range layout; a null record type throws.
        if (item.getRecordType().equals("value")){
            rl_range.setVisibility(View.VISIBLE);
        }else{
            rl_range.setVisibility(View.GONE);
        }
        // Taps on the editor area reach the listener set on the adapter for child clicks, with
        // this row's position.
        holder.addOnClickListener(R.id.rl_editor);
        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_value, item.getValue());
        TextView tv_rangle = holder.getView(R.id.tv_rangle);
        // With no range the label reads the fallback word without the prefix; an empty unit clears
        // the unit label so a reused row shows no old text.
        if (item.getNormalRange() != null && !TextUtils.isEmpty(item.getNormalRange())) {
            holder.setText(R.id.tv_rangle, "参考范围: " + item.getNormalRange());
        }else{
            holder.setText(R.id.tv_rangle, "无");
        }
        if (item.getUnit() != null && !TextUtils.isEmpty(item.getUnit())) {
            holder.setText(R.id.tv_unit, "单位: "+item.getUnit());
        }else{
            holder.setText(R.id.tv_unit, "");
        }

    }

    private void bindItemName(BaseViewHolder holder, ReportDetailsBean.PanelListBean.ItemListBean item) {
        holder.setText(R.id.tv_name, item.getName());
    }
}
