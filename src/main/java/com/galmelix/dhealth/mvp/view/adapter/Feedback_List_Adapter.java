/*
 * Renders feedback entries with author name, creation time, feedback text, an avatar and an
 * optional official reply line. The reply line is built as a SpannableStringBuilder so only its
 * prefix is colored, and the whole line is hidden when there is no reply. The stored Context
 * supplies that prefix color.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellanor.common.utils.ImageLoader2;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.FeedbackListItemBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

public class Feedback_List_Adapter extends BaseQuickAdapter<FeedbackListItemBean.ListBean, BaseViewHolder> {

    Context context;

    public Feedback_List_Adapter(Context context) {
        super(R.layout.feedback_list_item);
        ArrayList<String> courseDescribes = new ArrayList<>();
        ArrayList<String> courseNumbers = new ArrayList<>();
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FeedbackListItemBean.ListBean item) {

        helper.getView(R.id.ll_item_all);
        ImageView civ_head = (ImageView) helper.getView(R.id.civ_head);


        helper.setText(R.id.tv_tel, item.getName());
        helper.setText(R.id.tv_create_time, item.getCreateTime());
        helper.setText(R.id.tv_feedback_content, item.getFeedback());
        // Clearing the Glide target when there is no avatar keeps a recycled row from showing the
        // previous entry's image or a pending load landing in it.
        if (item.getAvatar() != null && !TextUtils.isEmpty(item.getAvatar())) {
            ImageLoader2.loadAvatar(civ_head, item.getAvatar());
        } else {
            Glide.with(civ_head).clear(civ_head);
        }

        TextView tv_official_comments = helper.getView(R.id.tv_official_comments);
        // An empty reply still shows the line with just the prefix; only null hides it.
        if (item.getReplyContent() != null) {
            String officialComments = "官方回复：" + item.getReplyContent();
            SpannableStringBuilder style = new SpannableStringBuilder(officialComments);
            // Span 0 to 5 covers exactly the five-character prefix including its full-width colon:
            // for a reply "Thanks" the 11-character string has only its first 5 characters tinted.
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.course_text_selected)), 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置指定位置文字的颜色
            tv_official_comments.setText(style);
            tv_official_comments.setVisibility(View.VISIBLE);
        } else {
            tv_official_comments.setVisibility(View.GONE);
        }
    }
}
