/*
 * Binds health summary cards, with each item picking one of three layouts through its item type: 1
 * for a single reading, 2 for one reading or a blood-pressure pair, and 3 for two readings side by
 * side. Every card first gets an icon, a name and a unit label, with the icon and unit looked up
 * from the item code through CommonUtils. The type-specific branch then fills the values from the
 * attribute list and trims each input time through shortTime. Missing, empty or wrongly sized
 * attribute lists fall back to the "_ _" placeholder.
 */
package com.galmelix.dhealth.mvp.view.adapter.v2;

import android.text.TextUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.HealthResultBean;
import com.galmelix.dhealth.utils.CommonUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HealthyDataAdapter extends BaseMultiItemQuickAdapter<HealthResultBean, BaseViewHolder> {

    public HealthyDataAdapter(List<HealthResultBean> data) {
        super(data);
        addItemType(1, R.layout.step_item);
        addItemType(2, R.layout.sleep_item);
        addItemType(3, R.layout.sugar_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, HealthResultBean item) {

        helper.setImageResource(R.id.iv_img, CommonUtils.getDataIconRes(item.getCode()));
        helper.setText(R.id.tv_medname, item.getName());
        helper.setText(R.id.tv_kit, CommonUtils.getUnitLabel(item.getCode()));

        switch (helper.getItemViewType()) {
            case 1:
                List<HealthResultBean.AttributeListBean> listBeans0 = item.getAttributeList();

                // Exactly one attribute is required, so an empty list or one with two entries
                // shows the placeholder. A value of "0" is treated as no reading and also shows "_
                // _".
                if (listBeans0 != null && listBeans0.size() == 1) {
                    HealthResultBean.AttributeListBean attributeListBean = listBeans0.get(0);
                    if ("0".equals(attributeListBean.getValue())) {
                        helper.setText(R.id.tv_content, "_ _");
                    } else {
                        helper.setText(R.id.tv_content, attributeListBean.getValue());
                    }
                } else {
                    helper.setText(R.id.tv_content, "_ _");
                }
                break;
            case 2:
                List<HealthResultBean.AttributeListBean> listBeans = item.getAttributeList();
                // Blood-pressure cards need exactly two attributes and print the second before the
                // first: entries with values 80 and 120 at indexes 0 and 1 show 120/80, and the
                // time is taken from index 0 only.
                if ("BP".equals(item.getCode())) {//血压
                    if (listBeans != null && listBeans.size() == 2) {
                        HealthResultBean.AttributeListBean attributeListBean = listBeans.get(0);//后
                        HealthResultBean.AttributeListBean attributeListBean0 = listBeans.get(1);//前
                        // Both values must be non-empty; if either is empty, the pair placeholder
                        // _ _/_ _ is shown.
                        if (!TextUtils.isEmpty(attributeListBean.getValue()) && !TextUtils.isEmpty(attributeListBean0.getValue())) {
                            helper.setText(R.id.tv_content, attributeListBean0.getValue() + "/" + attributeListBean.getValue());
                            // substring(5, 16) keeps "MM-dd HH:mm" from a "yyyy-MM-dd HH:mm:ss"
                            // time. A missing or shorter time shows empty.
                            helper.setText(R.id.textView9, shortTime(attributeListBean.getInputTime()));
                        } else {
                            helper.setText(R.id.tv_content, "_ _/_ _");
                        }
                    } else {
                        helper.setText(R.id.tv_content, "_ _/_ _");
                    }
                } else {
                    // Other type-2 codes read only the first attribute and ignore any further
                    // entries.
                    if (listBeans != null && listBeans.size() > 0) {
                        HealthResultBean.AttributeListBean attributeListBean = listBeans.get(0);
                        if (!TextUtils.isEmpty(attributeListBean.getValue())) {
                            helper.setText(R.id.tv_content, attributeListBean.getValue());
                            helper.setText(R.id.textView9, shortTime(attributeListBean.getInputTime()));
                        } else {
                            helper.setText(R.id.tv_content, "_ _");
                        }
                    } else {
                        helper.setText(R.id.tv_content, "_ _");
                    }
                }
                break;
            case 3:
                List<HealthResultBean.AttributeListBean> listBeans2 = item.getAttributeList();
                // both entries are read below
                if (listBeans2 != null && listBeans2.size() > 1) {
                    // Index 0 feeds the tv_content and textView9 pair, and index 1 feeds the
                    // tv_content1 and tvime1 pair; entries past the second are ignored.
                    HealthResultBean.AttributeListBean attributeListBean = listBeans2.get(0);
                    HealthResultBean.AttributeListBean attributeListBean0 = listBeans2.get(1);


                    // A null value shows the placeholder and clears the time. An empty time clears the time view.
                    if (attributeListBean0.getValue() != null) {
                        // Only null selects the placeholder here, so an empty value shows as empty
                        // text rather than "_ _", unlike the type-2 branches.
                        helper.setText(R.id.tv_content1, attributeListBean0.getValue());
                        if (TextUtils.isEmpty(attributeListBean0.getInputTime())) {
                            helper.setText(R.id.tvime1, "");
                        } else {
                            helper.setText(R.id.tvime1, shortTime(attributeListBean0.getInputTime()));
                        }
                    } else {
                        helper.setText(R.id.tv_content1, "_ _");
                        helper.setText(R.id.tvime1, "");
                    }


                    if (attributeListBean.getValue() != null) {
                        helper.setText(R.id.tv_content, attributeListBean.getValue());
                        if (TextUtils.isEmpty(attributeListBean.getInputTime())) {
                            helper.setText(R.id.textView9, "");
                        } else {
                            helper.setText(R.id.textView9, shortTime(attributeListBean.getInputTime()));
                        }
                    } else {
                        helper.setText(R.id.tv_content, "_ _");
                        helper.setText(R.id.textView9, "");
                    }


                } else {
                    // With fewer than two entries, both value views show the placeholder.
                    helper.setText(R.id.tv_content, "_ _");
                    helper.setText(R.id.tv_content1, "_ _");
                }
                break;
        }

    }

    /**
     * Shared by every time view on these cards. Inputs of 16 or more characters are cut to the
     * eleven characters at indexes 5 through 15, and the length check keeps substring from
     * throwing on shorter strings.
     */
    private static String shortTime(String inputTime) {
        return inputTime != null && inputTime.length() >= 16 ? inputTime.substring(5, 16) : "";
    }
}
