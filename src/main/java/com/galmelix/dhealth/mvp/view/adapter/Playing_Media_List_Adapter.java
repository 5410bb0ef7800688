/*
 * Shows the lesson catalogue with a type tag, the lesson name and a 1-based lesson number, and
 * highlights the row whose id matches playingMediaId. The tag reads video for mediaType "1" and
 * audio for "2". setPlayingMediaId only stores the id; rows show the change when they are next
 * bound, for example after notifyDataSetChanged.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MediaListBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 课程详情页 目录列表适配器
 */
public class Playing_Media_List_Adapter extends BaseQuickAdapter<MediaListBean, BaseViewHolder> {
    /**
     * Comes from the constructor's sectionType and applies to every row.
     */
    String mediaType;
    Context context;
    String playingMediaId;

    public Playing_Media_List_Adapter(Context context, String sectionType) {
        super(R.layout.playing_media_list_item);
        this.context = context;
        this.mediaType = sectionType;
    }

    public void setPlayingMediaId(String playingMediaId) {
        this.playingMediaId = playingMediaId;
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaListBean item) {
        RelativeLayout viewAll = helper.getView(R.id.rl_item);

        //视频类型 1，音频类型2
        if ("1".equals(mediaType)) {
            helper.setText(R.id.tv_type_flag, "视频");
        } else if ("2".equals(mediaType)) {
            helper.setText(R.id.tv_type_flag, "音频");
        }

        helper.setText(R.id.tv_media_name, item.getName());
        // The adapter position is zero-based, so the first row (position 0) reads "第 1 讲".
        helper.setText(R.id.tv_media_index, "第 " + (helper.getAdapterPosition() + 1) + " 讲");


        // While no id is set, no row is styled, so rows keep their layout defaults.
        if (playingMediaId != null) {
            //播放中的Item高亮显示
            if (playingMediaId.equals(item.getId()+"")) {
                helper.getPosition();
                viewAll.setBackground(context.getResources().getDrawable(R.drawable.shape_rect_blue_stroke_5rd));
                TextView tv_type_flag = helper.getView(R.id.tv_type_flag);
                TextView tv_media_name = helper.getView(R.id.tv_media_name);
                TextView tv_media_index = helper.getView(R.id.tv_media_index);

                tv_media_name.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                tv_media_index.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                tv_type_flag.setBackground(context.getResources().getDrawable(R.drawable.shape_rect_dark_blue_5rd));
            } else {
                // Non-playing rows are reset explicitly, because a reused holder may still carry
                // the highlight from another row.
                viewAll.setBackground(context.getResources().getDrawable(R.drawable.shape_rect_gray_stroke_5rd));
                TextView tv_type_flag = helper.getView(R.id.tv_type_flag);
                TextView tv_media_name = helper.getView(R.id.tv_media_name);
                TextView tv_media_index = helper.getView(R.id.tv_media_index);

                tv_media_name.setTextColor(context.getResources().getColor(R.color.color_txt_black));
                tv_media_index.setTextColor(context.getResources().getColor(R.color.color_txt_black));
                tv_type_flag.setBackground(context.getResources().getDrawable(R.drawable.shape_rect_dark_gray_5rd));
            }
        }

    }
}
