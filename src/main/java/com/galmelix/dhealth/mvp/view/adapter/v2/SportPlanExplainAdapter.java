package com.galmelix.dhealth.mvp.view.adapter.v2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmelix.dhealth.R;

/**
 * The points of attention of a sport plan, one line each.
 */
public class SportPlanExplainAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public SportPlanExplainAdapter() {
        super(R.layout.item_sport_plan_explain);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_explain, item);
    }
}
