/*
 * Renders body parts as a multi-type list: type 1 rows show a wave progress gauge and type 2 rows
 * show a circle that is blue only at full progress. Both types take their icon and name from
 * CommonUtils by the item's code. Each type registers its own clickable view, so taps reach the
 * adapter's child-click listener with the row position.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.CommonUtils;
import com.galmelix.dhealth.utils.waveview.WaveProgress;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * @content 标准体
 */
public class StandardBodySysAdapter extends BaseMultiItemQuickAdapter<WhereHurtItem, BaseViewHolder> {
    private Context context;

    public StandardBodySysAdapter(Context context, List<WhereHurtItem> data) {
        super(data);
        addItemType(1, R.layout.satandard_body_item);
        addItemType(2, R.layout.satandard_body_item_local);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final WhereHurtItem item) {
        helper.setImageResource(R.id.iv_img, CommonUtils.getBodyIconRes(item.getCode()));
        helper.setText(R.id.tv_name, CommonUtils.getBodyPartName(item.getCode()));
        // Any other item type gets only the icon and name set above.
        switch (item.getItemType()) {
            case 2:
                RelativeLayout rl_helthpoint = helper.getView(R.id.rl_helthpoint);
                // Exact float comparison: a progress of 100 turns the circle blue, while 99.9 or
                // any other value stays grey.
                if (100f == item.getProgress()) {
                        rl_helthpoint.setBackgroundResource(R.drawable.circle_bluelocalbody);
                } else {
                        rl_helthpoint.setBackgroundResource(R.drawable.circle_graybody);
                }
                helper.addOnClickListener(R.id.rl_helthpoint);
                break;
            case 1:
                WaveProgress waveProgress = helper.getView(R.id.wave_sys);
                int blueDark = context.getResources().getColor(R.color.light_blue_body);
                waveProgress.setWaveColor(blueDark, blueDark);
                // A maximum of 100 puts item progress on a 0 to 100 scale, the same scale type 2
                // rows test against 100.
                waveProgress.setMaxValue(100f);
                waveProgress.setValue(item.getProgress());
                helper.addOnClickListener(R.id.wave_sys);
                break;
        }
    }
}
