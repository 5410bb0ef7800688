/*
 * Draws body-system tiles of two view types. Type 1 is a system tile whose name, status image and
 * status label come from the item's BodySystemBean; type 2 is an add tile that shows only the
 * load_add image. For system tiles, the image is picked by matching the Chinese system name, and
 * status 2 chooses the "bad" variant while any other status chooses the "health" variant. The
 * label text and its colour are then chosen from the status code, using a Context taken from the
 * bound view.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.BodySystemBean;
import com.galmelix.dhealth.data.bean.MultipleItem;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class BodySystemAdapter extends BaseMultiItemQuickAdapter<MultipleItem, BaseViewHolder> {
    /**
     * Taken from the current system tile's view on each type 1 bind, and read only inside that
     * branch after it is set. It is used to resolve status colours.
     */
    private Context context;


    @Override
    protected void convert(BaseViewHolder helper, MultipleItem multipleItem) {
        // The bean is fetched before the view type is checked, so add tiles fetch it too but never
        // use it.
        BodySystemBean item = multipleItem.getSystemBean();
        switch (helper.getItemViewType()) {
            case 1:
                context = helper.itemView.getContext();
                helper.setText(R.id.tv_name, item.getName());
                // Five system names are matched: endocrine, cardiovascular, respiratory, digestive
                // and bone-joint. Any other name leaves iv_statusImage as it was.
                switch (item.getName()) {
                    case "内分泌系统":
                        // Only status 2 (sub-healthy) counts as bad, so statuses 0, 1 and 3 all
                        // show the healthy image.
                        if (item.getStatus() == 2) {
                            helper.setImageResource(R.id.iv_statusImage, R.mipmap.endocrine_bad);
                        } else {
                            helper.setImageResource(R.id.iv_statusImage, R.mipmap.endocrine_health);

                        }
                        break;
                    case "心血管系统":
                        if (item.getStatus() == 2) {
                            helper.setImageResource(R.id.iv_statusImage, R.mipmap.cardiovascular_bad);
                        } else {
                            helper.setImageResource(R.id.iv_statusImage, R.mipmap.cardiovascular_health);

                        }
                        break;
                    case "呼吸系统":
                        if (item.getStatus() == 2) {
                            helper.setImageResource(R.id.iv_statusImage, R.mipmap.breathe_bad);
                        } else {
                            helper.setImageResource(R.id.iv_statusImage, R.mipmap.breathe_health);

                        }
                        break;
                    case "消化系统":
                        if (item.getStatus() == 2) {
                            helper.setImageResource(R.id.iv_statusImage, R.mipmap.digestive_bad);
                        } else {
                            helper.setImageResource(R.id.iv_statusImage, R.mipmap.digestive_health);

                        }
                        break;
                    case "骨关节系统":
                        if (item.getStatus() == 2) {
                            helper.setImageResource(R.id.iv_statusImage, R.mipmap.bonejoint_bad);

                        } else {
                            helper.setImageResource(R.id.iv_statusImage, R.mipmap.bonejoint_health);
                        }
                        break;
                }
                // Status 0 shows "log in to get" and status 1 shows "healthy", both in
                // health_color. Status 2 shows "sub-healthy" in personal_yellow, and status 3
                // shows "- -" in dark grey. Other values leave the label untouched.
                switch (item.getStatus()) {
                    case 0:
                        helper.setText(R.id.tv_status, "登录获取");
                        helper.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.health_color));
                        break;
                    case 1:
                        helper.setText(R.id.tv_status, "健康");
                        helper.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.health_color));
                        break;
                    case 2:
                        helper.setText(R.id.tv_status, "亚健康");
                        helper.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.personal_yellow));
                        break;
                    case 3:
                        helper.setText(R.id.tv_status, "- -");
                        helper.setTextColor(R.id.tv_status, context.getResources().getColor(R.color.color_common_txt_dark_gray));
                        break;
                }
                break;
            case 2:
                // The add tile only sets its image. It has no name or status to bind.
                helper.setImageResource(R.id.iv_statusImage, R.mipmap.load_add);
                break;
        }
    }


    /**
     * Starts with a null data list, which the base adapter replaces with an empty list. Being
     * protected, it can only be called from subclasses or this package.
     */
    protected BodySystemAdapter() {
        super(null);
    }
}
