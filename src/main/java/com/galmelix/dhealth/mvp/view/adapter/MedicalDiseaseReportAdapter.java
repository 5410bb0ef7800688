/*
 * Shows medical report rows in three layouts chosen by view type: type 1 uses the finished layout
 * and shows the abnormal count, while types 0 and 2 share the unfinished layout and differ only in
 * the status text. Each item is cast to MedicalReportBean, so the list may hold only that type
 * despite the MultiItemEntity signature.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 体检报告
 */
public class MedicalDiseaseReportAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public MedicalDiseaseReportAdapter(List<MultiItemEntity> data) {
        super(data);
        // Types 0 and 2 map to the same layout; convert tells them apart by the status label it
        // writes.
        addItemType(0, R.layout.item_medicalreport_disease_unfinish);
        addItemType(1, R.layout.item_medicalreport_disease_finish);
        addItemType(2, R.layout.item_medicalreport_disease_unfinish);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Any item that is not a MedicalReportBean throws ClassCastException here.
        MedicalReportBean medicalReportBean = (MedicalReportBean) item;
        // The base adapter takes the view type from the item's getItemType(), so it always matches
        // one of the three layouts registered in the constructor.
        final int itemType = helper.getItemViewType();

        switch (itemType) {
            case 1:
                helper.setText(R.id.tv_hospital_name, medicalReportBean.getCheckName());
                helper.setText(R.id.tv_details, medicalReportBean.getAgencyName());
                helper.setText(R.id.tv_time, medicalReportBean.getReportTime());
                // Only the finished layout shows the abnormal count.
                helper.setText(R.id.tv_count, medicalReportBean.getAbnormalCount());
                break;
            case 0:
                helper.setText(R.id.tv_status, "待识别");
                helper.setText(R.id.tv_hospital_name, medicalReportBean.getCheckName());
                helper.setText(R.id.tv_time, medicalReportBean.getReportTime());
                helper.setText(R.id.tv_details, medicalReportBean.getAgencyName());
                break;
            case 2:
                helper.setText(R.id.tv_status, "识别失败");
                helper.setText(R.id.tv_hospital_name, medicalReportBean.getCheckName());
                helper.setText(R.id.tv_details, medicalReportBean.getAgencyName());
                helper.setText(R.id.tv_time, medicalReportBean.getReportTime());
                break;
        }
    }

}
