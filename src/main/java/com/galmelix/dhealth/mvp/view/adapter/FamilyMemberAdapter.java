/*
 * Binds family-member entries to list rows showing a name, an avatar and a relation label whose
 * text and styling come from the entry's relation code. The base adapter calls convert for every
 * row it binds, including recycled rows. Because of that, each branch sets every view it touches,
 * so no avatar or label look carries over from the previous item.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.SelectedRoleBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class FamilyMemberAdapter extends BaseQuickAdapter<SelectedRoleBean, BaseViewHolder> {

    public FamilyMemberAdapter() {
        super(R.layout.item_family_mermber);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectedRoleBean item) {
        helper.setText(R.id.tv_name, item.getName());
        // With no avatar URL, a gender code of "0" picks the male placeholder; any other value,
        // including null, picks the female one.
        if (item.getAvatar() != null && !TextUtils.isEmpty(item.getAvatar())) {
            ImageLoader2.loadAvatar(((ImageView) helper.getView(R.id.iv_img)), item.getAvatar());
        } else {
            if ("0".equals(item.getGender())) {
                helper.setImageResource(R.id.iv_img, R.drawable.img_male_normal);
            } else {
                helper.setImageResource(R.id.iv_img, R.drawable.img_femal_normal);
            }
        }
        if (!TextUtils.isEmpty(item.getRelationType())) {
            String role = "";
            // Codes "-1" to "5" map to self, parents, spouse, children, elders and other; any
            // unlisted code also shows the "other" label.
            switch (item.getRelationType()) {
                case "-1":
                    role = "本人";
                    break;
                case "1":
                    role = "父母";
                    break;
                case "2":
                    role = "配偶";
                    break;
                case "3":
                    role = "子女";
                    break;
                case "4":
                    role = "长辈";
                    break;
                case "5":
                    role = "其他";
                    break;
                default:
                    role = "其他";
                    break;
            }
            helper.setText(R.id.tv_relation, role);
        }else{
            helper.setText(R.id.tv_relation, "");
        }

        // Styling is chosen apart from the text: only "-1" gets the blue-named colors, so a null
        // or empty code gets the yellow-named background around empty text.
        if ("-1".equals(item.getRelationType())) {
            helper.setTextColor(R.id.tv_relation, Color.parseColor("#FF10A8E5"));
            helper.setBackgroundRes(R.id.tv_relation, R.drawable.renctangle_blue_roles_default);
        } else {
            helper.setTextColor(R.id.tv_relation, Color.parseColor("#FFF5A623"));
            helper.setBackgroundRes(R.id.tv_relation, R.drawable.renctangle_yellow_roles_default);
        }
    }
}
