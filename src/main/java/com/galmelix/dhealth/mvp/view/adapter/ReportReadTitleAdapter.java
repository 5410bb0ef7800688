/*
 * Binds each body-system lesion entry to a header row: the system name followed by a colon, then
 * the titles of its summary items joined with the Chinese enumeration comma.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.ReportDetailsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @content 阅读报告的header异常指标
 */
public class ReportReadTitleAdapter extends BaseQuickAdapter<ReportDetailsBean.BodyLesionListBean, BaseViewHolder> {

    public ReportReadTitleAdapter() {
        super(R.layout.abnormal_indicator_title_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportDetailsBean.BodyLesionListBean item) {
        helper.setText(R.id.tv_sys, item.getSysName() + ":");
        List<ReportDetailsBean.BodyLesionListBean.SummaryListBean> summaryListBeans = item.getSummaryList();
        List<String> titles = new ArrayList<>();
        // A null summary list throws here; an empty one leaves the details text empty.
        for (int i = 0; i < summaryListBeans.size(); i++) {
            titles.add(summaryListBeans.get(i).getTitle());
        }
		String result = "";
        if (titles.size()>0){
            if (titles.size()==1){
                result = titles.get(0);
            }else{
                // For titles A, B and C the result is A、B、C; String.join needs API level 26 on
                // Android.
                result = String.join("、",titles);
            }
        }
        helper.setText(R.id.tv_details,result);
    }
}
