/*
 * Renders one measured item of an abnormal-system result per row. The title joins the item name
 * and a status word, and the value is shown with its unit. An optional reference range is also
 * shown, and its label and text are hidden when the item has none.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.text.TextUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.AbnormalSysBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class AnyLysisAdapter extends BaseQuickAdapter<AbnormalSysBean.ItemListBean, BaseViewHolder> {
    public AnyLysisAdapter() {
        super(R.layout.result_anysis_evluate);
    }

    @Override
    protected void convert(BaseViewHolder helper, AbnormalSysBean.ItemListBean item) {
        // Status codes map to words: 0 normal, 1 high, 2 low, 3 abnormal, 4 unknown. For example,
        // name "ALT" with status "1" shows "ALT-偏高". Any other code sets no title.
        switch (item.getItemStatus()) {
            case "0":
                helper.setText(R.id.tv_title, item.getItemName() + "-" + "正常");
                break;
            case "1":
                helper.setText(R.id.tv_title, item.getItemName() + "-" + "偏高");
                break;
            case "2":
                helper.setText(R.id.tv_title, item.getItemName() + "-" + "偏低");
                break;
            case "3":
                helper.setText(R.id.tv_title, item.getItemName() + "-" + "异常");
                break;
            case "4":
                helper.setText(R.id.tv_title, item.getItemName() + "-" + "未知");

                break;
        }
        // The unit is appended with no space, and only when it is present and non-empty. For
        // example, value 5.2 with unit mmol/L shows "5.2mmol/L".
        if (item.getUnit() != null && !TextUtils.isEmpty(item.getUnit().toString())) {
            helper.setText(R.id.tv_value, item.getValue() + item.getUnit());
        } else {
            helper.setText(R.id.tv_value, item.getValue());
        }
        // The range label tv_show and tv_range are toggled together, and the text is blanked as
        // well. This way a reused row never shows the previous item's range.
        if (item.getRange() == null || TextUtils.isEmpty(item.getRange())) {
            helper.setVisible(R.id.tv_show, false);
            helper.setVisible(R.id.tv_range, false);
            helper.setText(R.id.tv_range, "");


        } else {

            helper.setVisible(R.id.tv_show, true);
            helper.setVisible(R.id.tv_range, true);
            helper.setText(R.id.tv_range, item.getRange());
        }

    }
}
