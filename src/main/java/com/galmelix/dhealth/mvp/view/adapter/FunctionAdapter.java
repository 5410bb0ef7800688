/*
 * Shows home modules as a list split into group headers (type 0) and selectable module entries
 * (type 1), each backed by a Home_Defined_Bean. convert dispatches on the holder's view type to
 * one bind method per row kind and leaves other types unbound. The Context argument to the
 * constructor is not stored.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.Home_Defined_Bean;
import com.galmelix.dhealth.utils.CommonUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class FunctionAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public FunctionAdapter(List<MultiItemEntity> data, Context contextData) {
        super(data);
        addItemType(0, R.layout.item_function_head);
        addItemType(1, R.layout.item_function);
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        int itemViewType = holder.getItemViewType();
        switch (itemViewType) {
            case 0:
                // Both casts assume every item is a Home_Defined_Bean even though the adapter
                // accepts any MultiItemEntity; any other type throws ClassCastException here.
                bindHeadItem(holder, (Home_Defined_Bean) item);
                break;
            case 1:
                bindFunctionItem(holder, (Home_Defined_Bean) item);
                break;

            default:
                break;
        }
    }

    private void bindFunctionItem(BaseViewHolder holder, Home_Defined_Bean item) {
        ImageView iv_edit_icon = holder.getView(R.id.iv_edit_icon);
        holder.getView(R.id.iv_icon);
        // The icon comes from a CommonUtils lookup on the module code rather than from the bean.
        holder.setImageResource(R.id.iv_icon, CommonUtils.getReportIconRes(item.getModuleCode()));
        // Edit-icon taps reach the adapter's child-click listener; the icon shows delete for a
        // selected module and add otherwise.
        holder.addOnClickListener(R.id.iv_edit_icon);
        if (item.isSelect()) {
            iv_edit_icon.setImageResource(R.drawable.icon_defi_delete);
        } else {
            iv_edit_icon.setImageResource(R.drawable.icon_defi_add);
        }
        holder.setText(R.id.tv_name, item.getModuleName());

    }

    private void bindHeadItem(BaseViewHolder holder, Home_Defined_Bean item) {
        holder.setText(R.id.tv_groupName, item.getModuleName());
    }
}
