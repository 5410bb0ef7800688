/*
 * Shows medical reports in a list with three item types. Types 0 and 2 share the unfinished layout
 * and type 1 uses the verified layout. Every item is treated as a MedicalReportBean, and all types
 * show the check name, the report time and an icon chosen by source. Type 1 adds the abnormal
 * count, and type 2 writes a "recognition failed" label into its status and source texts.
 */
package com.galmelix.dhealth.v4.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class MedicalVryReportAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public MedicalVryReportAdapter(List<MultiItemEntity> data) {
        super(data);
        // Types 0 and 2 use the same layout and differ only in the texts that convert writes.
        addItemType(0, R.layout.item_medicalreport_unfinish);
        addItemType(1, R.layout.item_medicalreport_verfyfinish);
        addItemType(2, R.layout.item_medicalreport_unfinish);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The cast requires every item in the list to be a MedicalReportBean.
        MedicalReportBean medicalReportBean = (MedicalReportBean) item;
        int itemType = helper.getItemViewType();
        switch (itemType) {
            case 0:
                helper.setText(R.id.tv_hospital_name, medicalReportBean.getCheckName());
                helper.setText(R.id.tv_time, medicalReportBean.getReportTime());
                // Source "0" shows the picture icon. Any other value, including null, shows the
                // PDF icon, since equals is called on the literal.
                if("0".equals(medicalReportBean.getSource())){
                    helper.setImageResource(R.id.iv_resource, R.drawable.icon_picture);
                }else{
                    helper.setImageResource(R.id.iv_resource, R.drawable.icon_pdf);
                }
                break;
            case 1:
                if("0".equals(medicalReportBean.getSource())){
                    helper.setImageResource(R.id.iv_resource, R.drawable.icon_picture);
                }else{
                    helper.setImageResource(R.id.iv_resource, R.drawable.icon_pdf);
                }
                helper.setText(R.id.tv_hospital_name, medicalReportBean.getCheckName());
                helper.setText(R.id.tv_time, medicalReportBean.getReportTime());
                // Only the verified layout has tv_num, so the abnormal count is set in this branch
                // alone.
                helper.setText(R.id.tv_num,medicalReportBean.getAbnormalCount());
                break;
            case 2:
                // Type 2 writes the failure label into tv_status and tv_source. Type 0 never
                // writes these views, even though it shares the same layout.
                helper.setText(R.id.tv_status,"识别失败");
                helper.setText(R.id.tv_source,"识别失败");
                helper.setText(R.id.tv_hospital_name, medicalReportBean.getCheckName());
                helper.setText(R.id.tv_time, medicalReportBean.getReportTime());
                if("0".equals(medicalReportBean.getSource())){
                    helper.setImageResource(R.id.iv_resource, R.drawable.icon_picture);
                }else{
                    helper.setImageResource(R.id.iv_resource, R.drawable.icon_pdf);
                }
                break;
        }
    }
}
