/*
 * Binds body-metric entries into cells laid out three per screen width. Each cell shows the name,
 * the value with a placeholder when it is empty, the unit, and an up or down arrow driven by the
 * change code. The cell width is computed from the display width on every bind.
 */
package com.galmelix.dhealth.v4.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.We_Fat_Heart_Bean;
import com.galmelix.dhealth.utils.CommonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class BloodTargetAdapter extends BaseQuickAdapter<We_Fat_Heart_Bean.BmiDataBean, BaseViewHolder> {

    private Context context;
    public BloodTargetAdapter(Context context) {
        super(R.layout.item_home_target);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, We_Fat_Heart_Bean.BmiDataBean item) {
        ViewGroup.LayoutParams lp=  helper.itemView.getLayoutParams();
        // Fits three cells across the screen, leaving 30dp for margins. For example, on a
        // 1080px-wide screen where dpToPx returns 90, the width is (1080 - 90) / 3 = 330px.
        // Integer division drops any remainder.
        lp.width = (getScreenWidth(context)- CommonUtils.dpToPx(context,30.0F)) / 3;
        helper.itemView.setLayoutParams(lp);
        // Only the exact name "bmi" is replaced by "BMI"; every other name is shown unchanged.
        if (item.getName().equals("bmi")) {
            helper.setText(R.id.item_home_target_tv_name,"BMI");
        } else {
            helper.setText(R.id.item_home_target_tv_name,item.getName());
        }
        // An empty or null value shows "- -" instead of blank text.
        if (TextUtils.isEmpty(item.getValue())) {
            helper.setText(R.id.item_home_target_tv_value, "- -");
        } else {
            helper.setText(R.id.item_home_target_tv_value, item.getValue());
        }
        helper.setText(R.id.item_home_target_tv_unit,item.getUnit());
        ImageView ivChange =  helper.getView(R.id.item_home_target_iv_status);
        // Change code "-1" shows a down arrow and "1" an up arrow. An empty code or any other
        // value hides the icon, which also clears an arrow left on a recycled view.
        if (TextUtils.isEmpty(item.getChange())) {
            ivChange.setVisibility(View.GONE);
        } else {
            switch (item.getChange()) {
                case "-1":
                    ivChange.setVisibility(View.VISIBLE);
                    ivChange.setImageResource(R.mipmap.icon_arrow_down);
                    break;
                case "1":
                    ivChange.setVisibility(View.VISIBLE);
                    ivChange.setImageResource(R.mipmap.icon_arrow_up);
                    break;
                default:
                    ivChange.setVisibility(View.GONE);
                    break;

            }

        }
    }
    /**
     * Returns the full display width in pixels, read from the WindowManager each time it is
     * called.
     */
    public int getScreenWidth(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels; // 屏幕宽度
    }
}
