/*
 * Binds each medical report to a row showing its source icon, agency name, report time and
 * abnormal-item count. Source "0" selects the picture icon, and any other source, null included,
 * selects the PDF icon.
 */
package com.galmelix.dhealth.mvp.view.adapter.v2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MyReadReportAdapter extends BaseQuickAdapter<MedicalReportBean, BaseViewHolder> {
    public MyReadReportAdapter() {
        super(R.layout.item_myread_report);
    }

    @Override
    protected void convert(BaseViewHolder helper, MedicalReportBean medicalReportBean) {

        if ("0".equals(medicalReportBean.getSource())){
            helper.setImageResource(R.id.iv_resource, R.drawable.icon_picture);
        }else {
            helper.setImageResource(R.id.iv_resource, R.drawable.icon_pdf);
        }

        // The agency name, time and count are passed to the views as the bean returns them, with
        // no formatting.
        helper.setText(R.id.tv_hospital_name,medicalReportBean.getAgencyName());

        helper.setText(R.id.tv_time,medicalReportBean.getReportTime());

        helper.setText(R.id.tv_num,medicalReportBean.getAbnormalCount());


    }
}
