/*
 * Binds each disease-analysis item to one of four row layouts, chosen by the item's own view type:
 * 0 is a plain text result, 1 a numeric result with unit and reference range, 2 an image result
 * and 3 a disease name. Every row first gets a title built from the disease, the name and a status
 * label. The per-type switch then fills in the result text and, for type 1, the range bar and its
 * three markers. Type 3 then overwrites that title, so the order of the two steps matters.
 */
package com.galmelix.dhealth.mvp.view.adapter.v2;

import android.text.TextUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.Anlys_Disease_Bean;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Items report their view type through their item type, and the constructor registers a layout for
 * each of the numbers 0 to 3.
 */
public class HealthyAnyLysisAdapterNew extends BaseMultiItemQuickAdapter<Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean, BaseViewHolder> {

    public HealthyAnyLysisAdapterNew(List<Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean> data) {
        super(data);
        addItemType(0, R.layout.healty_sys_text);
        addItemType(1, R.layout.healty_sys_value);
        addItemType(2, R.layout.healty_sys_img);
        addItemType(3, R.layout.healty_sys_disease);
    }

    @Override
    protected void convert(BaseViewHolder helper, Anlys_Disease_Bean.SysDiseaseListBean.DiseaseItemListBean item) {

        // Status "0" to "4" adds a label to the title, and any other status, null included,
        // shows only disease and name.
        if (item.getStatus() != null) {
            // The labels mean 0 normal, 1 high, 2 low, 3 abnormal and 4 unknown, and the status
            // must match the exact string, so a value such as " 1" falls to the default.
            switch (item.getStatus()) {
                case "0":
                    helper.setText(R.id.tv_title, item.getDisease() + "-" + item.getName() +"-正常");
                    break;
                case "1":
                    helper.setText(R.id.tv_title, item.getDisease() + "-" + item.getName() + "-偏高");
                    break;
                case "2":
                    helper.setText(R.id.tv_title, item.getDisease() + "-" + item.getName() + "-偏低");
                    break;
                case "3":
                    helper.setText(R.id.tv_title, item.getDisease() + "-" + item.getName() + "-异常");
                    break;
                case "4":
                    helper.setText(R.id.tv_title, item.getDisease() + "-" + item.getName() + "-未知");
                    break;
                default:
                    helper.setText(R.id.tv_title, item.getDisease() + "-" + item.getName());
                    break;
            }
        } else {
            helper.setText(R.id.tv_title, item.getDisease() + "-" + item.getName());
        }



        // The view type comes from the bound item, so it matches the layout registered for it in
        // the constructor; any other type gets only the title.
        switch (helper.getItemViewType()) {
            case 0:

                helper.setText(R.id.tv_value, "结果： "+item.getValue());
                break;
            case 1:
                //判断是否有单位
                if (item.getUnit() != null && !TextUtils.isEmpty(item.getUnit().toString())) {
                    // Value and unit are joined with no space, so value 5.6 with unit mmol/L shows
                    // as 5.6mmol/L.
                    helper.setText(R.id.tv_value, "结果： " + item.getValue() + item.getUnit());
                } else {
                    helper.setText(R.id.tv_value, "结果： " + item.getValue());
                }


                // The range bar shows only when the range splits on "-" into exactly two parts,
                // e.g. "3.9-6.1" gives left "3.9" and right "6.1". "-1-5" splits into three parts
                // and hides it. A null or empty range hides it too.
                if (item.getNormalRange() != null && !TextUtils.isEmpty(item.getNormalRange())) {
                    String range = item.getNormalRange();
                    String[] arr=range.split("-");
                    if (arr.length==2){

                        // Only statuses 0, 1 and 2 light a marker: 0 shows the middle one, 1 the
                        // right one and 2 the left one, and the other two are hidden; any other
                        // status hides all three.
                        if (item.getStatus() != null) {
                            switch (item.getStatus()) {
                                case "0":
                                    helper.setVisible(R.id.viewlie_2, true);
                                    helper.setGone(R.id.viewlie_1, false);
                                    helper.setGone(R.id.viewlie_3, false);
                                    break;
                                case "1":
                                    helper.setVisible(R.id.viewlie_3, true);
                                    helper.setGone(R.id.viewlie_1, false);
                                    helper.setGone(R.id.viewlie_2, false);
                                    break;
                                case "2":
                                    helper.setVisible(R.id.viewlie_1, true);
                                    helper.setGone(R.id.viewlie_2, false);
                                    helper.setGone(R.id.viewlie_3, false);
                                    break;
                                default:
                                    helper.setGone(R.id.viewlie_1, false);
                                    helper.setGone(R.id.viewlie_2, false);
                                    helper.setGone(R.id.viewlie_3, false);
                                    break;
                            }
                        }
                        // The range row and its center view are shown only on this branch, and
                        // both other branches hide them, so a reused row never keeps an earlier
                        // range.
                        helper.setGone(R.id.rl_cnter,true);
                        helper.setGone(R.id.ll_rangge,true);

                        // The ends are shown as the raw split text, not trimmed, so "3.9 - 6.1"
                        // displays with its spaces.
                        helper.setText(R.id.rangle_left, arr[0]);
                        helper.setText(R.id.rangle_right,arr[1]);
                    }else {
                        helper.setGone(R.id.rl_cnter,false);
                        helper.setGone(R.id.ll_rangge,false);
                    }
                } else {
                    helper.setGone(R.id.rl_cnter,false);
                    helper.setGone(R.id.ll_rangge,false);
                }


                break;
            case 2://图片

                // Image results fall back to the hit text when the value is null or empty; for
                // example, an empty value with hit "positive" shows 结果： positive.
                if (item.getValue()!=null&&!TextUtils.isEmpty(item.getValue())){
                    helper.setText(R.id.tv_value, "结果： "+item.getValue());
                }else {
                    helper.setText(R.id.tv_value, "结果： "+item.getHit());
                }




                break;
            case 3://病症
                //疾病名称
                if (item.getDisease()!=null&&!TextUtils.isEmpty(item.getDisease())){
                    helper.setText(R.id.tv_title, item.getDisease());
                }else {
                    helper.setText(R.id.tv_title, "");
                }

                break;
        }



    }
}
