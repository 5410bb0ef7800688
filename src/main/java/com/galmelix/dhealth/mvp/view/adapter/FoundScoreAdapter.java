/*
 * Shows recommended score items with a small icon, a title, and the author's name and official
 * title read from the nested author object; the data list is handed to the base adapter at
 * construction.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.widget.ImageView;

import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.RecommnedScoreBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FoundScoreAdapter extends BaseQuickAdapter<RecommnedScoreBean, BaseViewHolder> {
    public FoundScoreAdapter(List data) {
        super(R.layout.score_found_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommnedScoreBean item) {
                ImageView iv_scoreImage = helper.getView(R.id.iv_scoreImage);
                ImageLoader2.loadImage(iv_scoreImage, item.getSmallIcon());
                helper.setText(R.id.tv_name,item.getName());
                // getAuthor() is dereferenced with no check, so every item must carry an author.
                helper.setText(R.id.tv_author,item.getAuthor().getName());
                helper.setText(R.id.tv_profession,item.getAuthor().getOfficial());
    }
}
