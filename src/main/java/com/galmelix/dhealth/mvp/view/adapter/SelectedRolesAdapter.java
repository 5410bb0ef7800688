/*
 * Binds each selectable user to a row showing avatar, name, relation badge, age and gender, and a
 * selection mark. An avatar URL is loaded when present; otherwise a default male or female image
 * is picked from the gender code. The relation code maps to a label, with self styled blue and any
 * other code styled orange, and the selected flag toggles the check mark and the colour of the age
 * line.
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

/**
 * @content 选择使用者
 */
public class SelectedRolesAdapter extends BaseQuickAdapter<SelectedRoleBean, BaseViewHolder> {
    public SelectedRolesAdapter() {
        super(R.layout.item_selected_roles);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectedRoleBean item) {
        if (item.getAvatar() != null && !TextUtils.isEmpty(item.getAvatar())) {
            ImageLoader2.loadAvatar((ImageView) helper.getView(R.id.iv_headimg), item.getAvatar());
        } else {
            // Gender "0" picks the male default; any other value, including null, picks the female
            // one.
            if ("0".equals(item.getGender())) {
                helper.setImageResource(R.id.iv_headimg, R.drawable.img_male_normal);
            } else {
                helper.setImageResource(R.id.iv_headimg, R.drawable.img_femal_normal);
            }
        }
        if (item.getName() != null && !TextUtils.isEmpty(item.getName())) {
            helper.setText(R.id.tv_username, item.getName());
        } else {
            helper.setText(R.id.tv_username, "");
        }

        // An unknown non-empty code leaves the label empty but still gets the orange style below,
        // since only "-1" gets the blue one.
        if (!TextUtils.isEmpty(item.getRelationType())) {
            String RelationType = "";
            switch (item.getRelationType()) {
                case "-1":
                    RelationType = "本人";
                    break;
                case "1":
                    RelationType = "父母";
                    break;
                case "2":
                    RelationType = "配偶";
                    break;
                case "3":
                    RelationType = "子女";
                    break;
                case "4":
                    RelationType = "长辈";
                    break;
                case "0":
                    RelationType = "其他";
                    break;
                default:
                    break;
            }
            helper.setText(R.id.tv_roles, RelationType);
            if (item.getRelationType().equals("-1")) {
                helper.setTextColor(R.id.tv_roles, Color.parseColor("#FF10A8E5"));
                helper.setBackgroundRes(R.id.tv_roles, R.drawable.renctangle_blue_roles_default);
            } else {
                helper.setTextColor(R.id.tv_roles, Color.parseColor("#FFF5A623"));
                helper.setBackgroundRes(R.id.tv_roles, R.drawable.renctangle_yellow_roles_default);
            }
        } else {
            helper.setText(R.id.tv_roles, "");
        }
        // The selection mark is always updated; the gender/age line is shown only when gender is present.
        // A selected row shows the check mark and darker text.
        if (item.isSelected()) {
            helper.setVisible(R.id.iv_selecte_status, true);
            helper.setTextColor(R.id.tv_age_gender, Color.parseColor("#FF333333"));
        } else {
            helper.setVisible(R.id.iv_selecte_status, false);
            helper.setTextColor(R.id.tv_age_gender, Color.parseColor("#FF999999"));
        }
        // Gender "0" shows the male label and any other non-empty code shows female; the age is
        // appended as returned, so an age of 30 ends the line with 30.
        if (!TextUtils.isEmpty(item.getGender())) {
            if ("0".equals(item.getGender())) {
                helper.setText(R.id.tv_age_gender, "男 / " + item.getAge());
            } else {
                helper.setText(R.id.tv_age_gender, "女 / " + item.getAge());
            }

        } else {
            helper.setText(R.id.tv_age_gender, "");
        }
    }
}
