/*
 * Shows each home module with an icon that CommonUtils.getReportIconRes resolves from its module
 * code, its name, and a delete badge whose taps are passed on as child clicks. Items are cast to
 * Home_Defined_Bean, so the list may hold only that type.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.widget.ImageView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.Home_Defined_Bean;
import com.galmelix.dhealth.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MyFuctionAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public MyFuctionAdapter() {
        super(R.layout.item_function);
    }


    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        Home_Defined_Bean fuctionBean = (Home_Defined_Bean) item;
        ImageView iv_edit_icon = holder.getView(R.id.iv_edit_icon);

        holder.setImageResource(R.id.iv_icon, CommonUtils.getReportIconRes(((Home_Defined_Bean) item).getModuleCode()));

        // The item child click listener receives badge taps with the row position, which
        // identifies the module to remove.
        holder.addOnClickListener(R.id.iv_edit_icon);

        // Set on every bind to the same delete drawable.
        iv_edit_icon.setImageResource(R.drawable.icon_defi_delete);
        holder.setText(R.id.tv_name, fuctionBean.getModuleName());

    }
}
