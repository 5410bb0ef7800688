/*
 * Binds each selected report photo to a row: it loads the image from the item's file URL and shows
 * the checked or unchecked mark from isChecked.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.SelectedPhotosBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ReportPhotosAdapter extends BaseQuickAdapter<SelectedPhotosBean, BaseViewHolder> {
    public ReportPhotosAdapter() {
        super(R.layout.item_reports_photos);
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectedPhotosBean item) {
        // Registers the check icon as a child click, so taps on it are reported to the adapter's
        // item-child-click listener.
        helper.addOnClickListener(R.id.iv_check);
        ImageView iv_orcimg = helper.getView(R.id.iv_orcimg);
        ImageView iv_check = helper.getView(R.id.iv_check);
        ImageLoader2.loadImage(iv_orcimg,item.getFileurl());
        TextView tvcheck = helper.getView(R.id.tv_check);
        // Both views are set in each branch because recycled rows may still carry the other state.
        if (item.isChecked()){
            tvcheck.setVisibility(View.VISIBLE);
            iv_check.setImageResource(R.drawable.circle_report_blue);
        }else {
            tvcheck.setVisibility(View.GONE);
            iv_check.setImageResource(R.drawable.orcimg_unselected);
        }
    }
}
