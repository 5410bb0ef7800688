/*
 * Renders one home card per record, choosing its look from the type: "1" is blood pressure, "2"
 * blood sugar and "3" weight. Each branch first clears the status, value and time texts, because
 * holders are reused. It then sets the background, icon, title and unit, and walks the attribute
 * value list. Time and value are rewritten for every entry, so the last entry in the list wins.
 * setStauts writes a measurement label and makes it visible. Any other type leaves the recycled
 * views as they were.
 */
package com.galmelix.dhealth.v4.adapter;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.BloodPre_We_SugarBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BloodWeightAdapter extends BaseQuickAdapter<BloodPre_We_SugarBean, BaseViewHolder> {
    public BloodWeightAdapter() {
        super(R.layout.item_home_target_data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BloodPre_We_SugarBean item) {
        // Kept outside the loop so that systolic and diastolic values from separate entries
        // combine into one "sbp/dbp" text.
        String bps = null;
        String bpd = null;
        List<BloodPre_We_SugarBean.AttributeValueDataBean>  userAttributeValueList= item.getAttributeValueData();
        String str=  item.getType();
        switch (str){
            case "1":
                helper.setText(R.id.tv_data_status, "");
                helper.setText(R.id.tv_bp, "");
                helper.setText(R.id.tv_data_time, "");
                helper.setBackgroundRes(R.id.cl_bp, R.mipmap.bg_home_bo);
                helper.setImageResource(R.id.iv_device, R.mipmap.icon_home_bp);
                helper.setText(R.id.tv_data_type,"血压");
                helper.setText(R.id.tv_bp_unit, "mmHg");
                // Only the blood pressure branch passes true for tv_bpsbpd; the sugar and weight
                // branches pass false.
                helper.setGone(R.id.tv_bpsbpd,true);
                if (userAttributeValueList != null) {
                    for (int i = 0; i < userAttributeValueList.size(); i++) {
                        BloodPre_We_SugarBean.AttributeValueDataBean entity = userAttributeValueList.get(i);
                        helper.setText(R.id.tv_data_time, entity.getInputTime());
                        // Uses contains rather than equals, so any code holding "sbp", such as
                        // "sbp-am", counts as systolic. The sbp test runs before the dbp test. For
                        // example, entries sbp-am=120 followed by dbp-am=80 leave the value text
                        // as "120/80".
                        if (entity.getAttributeCode().contains("sbp")) {
                            bps = entity.getValue();
                        } else if (entity.getAttributeCode().contains("dbp")) {
                            bpd = entity.getValue();
                        }
                        helper.setText(R.id.tv_bp, bps + "/" + bpd);
                        // The label comes from the exact attribute code. An unknown code falls to
                        // default and keeps the label set by an earlier entry, so the last entry
                        // with a known code decides the label.
                        String state = entity.getAttributeCode();
                        switch (state) {
                            case "sbp-bm":
                                setStauts(helper,"服药前收缩压");
                                break;
                            case "sbp-am":
                                setStauts(helper,"服药后收缩压");
                                break;
                            case "sbp-morning":
                                setStauts(helper,"早晨收缩压");
                                break;
                            case "sbp-noon":
                                setStauts(helper,"中午收缩压");
                                break;
                            case "sbp-night":
                                setStauts(helper,"晚上收缩压");
                                break;
                            case "dbp-bm":
                                setStauts(helper,"服药前舒张压");
                                break;
                            case "dbp-am":
                                setStauts(helper,"服药后舒张压");
                                break;
                            case "dbp-morning":
                                setStauts(helper,"早晨舒张压");
                                break;
                            case "dbp-noon":
                                setStauts(helper,"中午舒张压");
                                break;
                            case "dbp-night":
                                setStauts(helper,"晚上舒张压");
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case "2":
                helper.setText(R.id.tv_data_status, "");
                helper.setText(R.id.tv_bp, "");
                helper.setText(R.id.tv_data_time, "");
                helper.setBackgroundRes(R.id.cl_bp, R.mipmap.bg_home_sugar);
                helper.setImageResource(R.id.iv_device, R.mipmap.icon_home_sugar);
                helper.setText(R.id.tv_data_type, "血糖");
                helper.setText(R.id.tv_bp_unit, "mmol/L");
                helper.setGone(R.id.tv_bpsbpd,false);
                // Each entry overwrites both the value and the time, so the card shows the last
                // entry's reading.
                if (userAttributeValueList != null) {
                    for (int i = 0; i < userAttributeValueList.size(); i++) {
                        BloodPre_We_SugarBean.AttributeValueDataBean entity = userAttributeValueList.get(i);
                        helper.setText(R.id.tv_data_time, entity.getInputTime());
                        helper.setText(R.id.tv_bp, entity.getValue());
                        String state = entity.getAttributeCode();
                        // Codes with the "fbg" prefix are labeled as before a meal, sleep or
                        // fasting. Codes with the "pbg" prefix are labeled as after a meal.
                        // "bg-random" and "bg-night" are labeled as random and night readings.
                        switch (state) {
                            case "fbg-breakfast":
                                setStauts(helper,"早餐前血糖");
                                break;
                            case "pbg-breakfast":
                                setStauts(helper,"早餐后血糖");
                                break;
                            case "fbg-lunch":
                                setStauts(helper,"午餐前血糖");
                                break;
                            case "pbg-lunch":
                                setStauts(helper,"午餐后血糖");
                                break;
                            case "fbg-dinner":
                                setStauts(helper,"晚餐前血糖");
                                break;
                            case "pbg-dinner":
                                setStauts(helper,"晚餐后血糖");
                                break;
                            case "fbg-beforesleep":
                                setStauts(helper,"睡前血糖");
                                break;
                            case "fbg":
                                setStauts(helper,"空腹血糖");
                                break;
                            case "bg-random":
                                setStauts(helper,"随机血糖");
                                break;
                            case "bg-night":
                                setStauts(helper,"夜间血糖");
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case "3":
                helper.setText(R.id.tv_data_status, "");
                // Weight has no measurement label. The status view is hidden here and nothing in
                // this branch calls setStauts.
                helper.setVisible(R.id.tv_data_status,false);
                helper.setText(R.id.tv_bp, "");
                helper.setText(R.id.tv_data_time, "");
                helper.setBackgroundRes(R.id.cl_bp, R.mipmap.bg_home_weight);
                helper.setImageResource(R.id.iv_device, R.mipmap.icon_home_weight);
                helper.setText(R.id.tv_data_type, "体重");
                helper.setText(R.id.tv_bp_unit, "kg");
                helper.setGone(R.id.tv_bpsbpd,false);
                if (userAttributeValueList != null) {
                    for (int i = 0; i < userAttributeValueList.size(); i++) {
                        BloodPre_We_SugarBean.AttributeValueDataBean entity = userAttributeValueList.get(i);
                        helper.setText(R.id.tv_data_time, entity.getInputTime());
                        helper.setText(R.id.tv_bp, entity.getValue());
                    }
                }
                break;
        }
    }

    /**
     * Sets the status label and makes it visible. This undoes the hiding done in the weight branch
     * when a holder is reused.
     */
    public  void setStauts(BaseViewHolder helper,String s){
        helper.setText(R.id.tv_data_status,s);
        helper.setVisible(R.id.tv_data_status,true);
    }
}
