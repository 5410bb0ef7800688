/*
 * Binds health entries to rows showing a local image resource and a name; the protected
 * constructor passes layout id 0 to the base adapter and can be called only from subclasses or the
 * same package.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HealthBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class HealthCenterAdapter extends BaseQuickAdapter<HealthBean,BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, HealthBean item) {
        helper.setImageResource(R.id.iv_health_image,item.getImageResorce());
        helper.setText(R.id.tv_health_name,item.getUseName());

    }

    protected HealthCenterAdapter() {
        super(0);
    }
}
