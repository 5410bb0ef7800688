/*
 * Shows home function modules in item_vp_custom, pairing each module name with an icon.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.Home_Function_Bean;
import com.galmelix.dhealth.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class Custom_Vp_Adapter extends BaseQuickAdapter<Home_Function_Bean, BaseViewHolder> {
    public Custom_Vp_Adapter() {
        super(R.layout.item_vp_custom);
    }

    @Override
    protected void convert(BaseViewHolder helper, Home_Function_Bean item) {
        helper.setText(R.id.tv_name,item.getModuleName());
        // The icon is chosen by module code, not by name, through CommonUtils.getReportIconRes, so
        // renaming a module keeps its icon.
        helper.setImageResource(R.id.iv_img, CommonUtils.getReportIconRes(item.getModuleCode()));

    }
}
