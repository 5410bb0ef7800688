/*
 * Lists encyclopedia entries by name and icon. A non-empty icon URL is loaded through
 * ImageLoader2; otherwise a local placeholder chosen by the listType given at construction is
 * shown.
 */
package com.galmelix.dhealth.mvp.view.adapter.v2;

import android.text.TextUtils;
import android.widget.ImageView;

import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DiseaseEncyclopediaBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class EncyclopediaAdapter extends BaseQuickAdapter<DiseaseEncyclopediaBean.ListBean, BaseViewHolder> {

    private int listType; // 0 uses the disease placeholder icon, anything else the inspection icon

    public EncyclopediaAdapter(int from) {
        super(R.layout.item_encylopeida_baike);
        listType = from;
    }

    @Override
    protected void convert(BaseViewHolder helper, DiseaseEncyclopediaBean.ListBean item) {
        helper.setText(R.id.tv_name, item.getName());
        ImageView imageView = (ImageView) helper.getView(R.id.iv_headImgage);
        // TextUtils.isEmpty treats null and an empty string alike, so both fall to the
        // placeholder. Example: listType 0 with no icon shows icon_disease_all, while listType 1
        // or any other value shows icon_inspection_all.
        if (!TextUtils.isEmpty(item.getIcon())) {
            ImageLoader2.load(imageView, item.getIcon());
        } else {
            if (listType == 0) {
                helper.setImageResource(R.id.iv_headImgage, R.drawable.icon_disease_all);
            } else {
                helper.setImageResource(R.id.iv_headImgage, R.drawable.icon_inspection_all);
            }
        }
    }
}
