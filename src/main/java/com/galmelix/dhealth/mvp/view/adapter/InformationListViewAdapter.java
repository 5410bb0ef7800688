/*
 * Lists information articles with a title, an update time and a cover image that Glide loads from
 * the item's icon path. The stored Context is what Glide ties the load to. A default mipmap shows
 * while the image loads and when the load fails.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.InfoBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class InformationListViewAdapter extends BaseQuickAdapter<InfoBean, BaseViewHolder> {


    private Context context;

    public InformationListViewAdapter(Context context) {
        super(R.layout.item_home_info);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, InfoBean bean) {
        helper.setText(R.id.item_home_info_title,bean.getTitle());
        helper.setText(R.id.item_home_info_title,bean.getTitle());
        helper.setText(R.id.item_home_info_time,bean.getUpdateTime());
        String path =bean.getIcon();
        // Options are built again on each bind; centerCrop scales the image to fill the view and
        // crops the overflow.
        RequestOptions options  = new RequestOptions()
                .placeholder(R.mipmap.icon_info_list_default)
                .error(R.mipmap.icon_info_list_default)
                .centerCrop();
         RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context).load(path);
        drawableRequestBuilder.apply(options);
        drawableRequestBuilder.
            into(((ImageView) helper.getView(R.id.item_home_info_iv)));
    }


}
