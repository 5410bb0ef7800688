/*
 * Shows medical report rows in three layouts by view type: type 1 is a finished report, and types
 * 0 and 2 share the unfinished layout, with type 2 labelled as failed. In every type a source of
 * "0" shows the picture icon and any other source shows the PDF icon. For finished reports, the
 * interpret and audit statuses decide whether an interpretation entry or an analysing label is
 * shown. Taps on rl_read_reportinhg are passed to the base adapter's item child click listener.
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
public class MedicalReportAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public MedicalReportAdapter(List<MultiItemEntity> data) {
        super(data);
        addItemType(0, R.layout.item_medicalreport_unfinish);
        addItemType(1, R.layout.item_medicalreport_finish);
        addItemType(2, R.layout.item_medicalreport_unfinish);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        MedicalReportBean medicalReportBean = (MedicalReportBean) item;
        final int itemType = helper.getItemViewType();

        switch (itemType) {
            case 1:
                // Source "0" shows the picture icon; any other value, including null, shows the
                // PDF icon.
                if ("0".equals(medicalReportBean.getSource())) {
                    helper.setImageResource(R.id.iv_resource, R.drawable.icon_picture);
                } else {
                    helper.setImageResource(R.id.iv_resource, R.drawable.icon_pdf);
                }
                helper.setText(R.id.tv_hospital_name, medicalReportBean.getAgencyName());
                // The handler set with setOnItemChildClickListener receives this tap along with
                // the row position.
                helper.addOnClickListener(R.id.rl_read_reportinhg);
                helper.setText(R.id.tv_time, medicalReportBean.getReportTime());
                helper.setText(R.id.tv_num, medicalReportBean.getAbnormalCount());
                // Null interpret status shows the entry labelled "解读". Interpret "1" with audit
                // "2" shows it labelled "报告". Any other pair hides the entry and shows the
                // analysing label; for example interpret "1" with audit "1" shows the analysing
                // label.
                if (null != medicalReportBean.getInterpretStatus()) {
                    if ("1".equals(medicalReportBean.getInterpretStatus())
                            && "2".equals(medicalReportBean.getAuditStatus())) {
                        // Both views are set in every branch because holders are reused, so a row
                        // must not keep the state of the report it showed before. setGone(id,
                        // false) makes the view GONE.
                        helper.setVisible(R.id.rl_unscramble, true);
                        helper.setGone(R.id.tv_anlysing, false);
                        helper.setText(R.id.tv_unscramble, "报告");
                    } else {
                        helper.setGone(R.id.rl_unscramble, false);
                        helper.setVisible(R.id.tv_anlysing, true);
                    }
                } else {
                    helper.setVisible(R.id.rl_unscramble, true);
                    helper.setGone(R.id.tv_anlysing, false);
                    helper.setText(R.id.tv_unscramble, "解读");
                }
                break;
            case 0:
                helper.setText(R.id.tv_hospital_name, medicalReportBean.getAgencyName());
                helper.setText(R.id.tv_time, medicalReportBean.getReportTime());
                if ("0".equals(medicalReportBean.getSource())) {
                    helper.setImageResource(R.id.iv_resource, R.drawable.icon_picture);
                } else {
                    helper.setImageResource(R.id.iv_resource, R.drawable.icon_pdf);
                }
                break;
            case 2:
                // Type 2 writes the same failure text into both the status and the source labels.
                helper.setText(R.id.tv_status, "识别失败");
                helper.setText(R.id.tv_source, "识别失败");
                helper.setText(R.id.tv_hospital_name, medicalReportBean.getAgencyName());
                helper.setText(R.id.tv_time, medicalReportBean.getReportTime());
                if ("0".equals(medicalReportBean.getSource())) {
                    helper.setImageResource(R.id.iv_resource, R.drawable.icon_picture);
                } else {
                    helper.setImageResource(R.id.iv_resource, R.drawable.icon_pdf);
                }
                break;
        }
    }

}
