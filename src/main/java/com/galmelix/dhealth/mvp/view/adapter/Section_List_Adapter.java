/*
 * Binds each course section to a course_list_item row and opens the lesson detail screen when the
 * row is tapped. The tap handler builds an intent carrying the section id, type and lesson count
 * and starts it from the context given to the constructor. Glide uses that same context to load
 * the section's small icon into the doctor picture view with a head-image placeholder and centre
 * crop. The progress label is cleared and the learner count is shown with its suffix.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.SectionListBean;
import com.galmelix.dhealth.mvp.view.activity.LessonDetailActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * @content 课程列表
 */
public class Section_List_Adapter extends BaseQuickAdapter<SectionListBean, BaseViewHolder> {
    /**
     * Kept for the adapter's lifetime and used both to start the lesson activity and as Glide's
     * load scope.
     */
    Context context;

    public Section_List_Adapter(Context context) {
        super(R.layout.course_list_item);
        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, SectionListBean item) {
        LinearLayout viewAll = (LinearLayout) helper.getView(R.id.ll_item_all);
        // A new listener is set on every bind, replacing the old one, so a recycled row opens the
        // section it now shows.
        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LessonDetailActivity.class);
                // Prefixing an empty string makes each extra a String, so the receiver reads them
                // with getStringExtra; a null value becomes the text null.
                intent.putExtra("sectionId", "" + item.getId());
                intent.putExtra("sectionType", "" + item.getType());
                intent.putExtra("sectionLessonCount", "" + item.getLessonCount());
                context.startActivity(intent);
            }
        });

        helper.setText(R.id.tv_course_name, item.getName());
        // A null author throws here.
        helper.setText(R.id.tv_doctor_name, item.getAuthor().getName() + " " + item.getAuthor().getOfficial());
        ImageView iv_doc_pic = (ImageView) helper.getView(R.id.iv_doc_pic);

        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.icon_defatult_headimg)
                .error(R.drawable.icon_defatult_headimg)
                .centerCrop();
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(item.getSmallIcon());
        requestBuilder.apply(requestOptions);
        requestBuilder.into(iv_doc_pic);

        helper.setText(R.id.tv_progess, "");
        helper.setText(R.id.tv_user_count, item.getLearnedUserBase() + "人加入学习");
    }

}
