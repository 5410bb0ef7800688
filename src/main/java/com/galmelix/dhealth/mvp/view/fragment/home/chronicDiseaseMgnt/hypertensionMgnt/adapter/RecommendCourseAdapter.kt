/*
 * Binds recommended course rows. The course name, author name and author official field are
 * written to the row. A local drawable is set on the image view, then ImageLoader2.load is called
 * with smallIcon, using a view looked up through ViewIds.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter

import android.widget.ImageView

import com.vellanor.common.utils.ImageLoader2

import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.RecommendCourseData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 为您推荐的课程
 */
class RecommendCourseAdapter :
    BaseQuickAdapter<RecommendCourseData, BaseViewHolder>(R.layout.score_found_item) {
    override fun convert(helper: BaseViewHolder, item: RecommendCourseData) {
        helper.setText(R.id.tv_name, item.name.toString())
        helper.setText(R.id.tv_author, item.author.name.toString())
        helper.setText(R.id.tv_profession, item.author.official.toString())
        // The local drawable is set before the load call, so the view already holds an image when
        // ImageLoader2 gets it.
        helper.setImageResource(R.id.iv_scoreImage, R.drawable.icon_yes_choose)
        ImageLoader2.load(
            helper.itemView.findViewById<ImageView>(ViewIds.iv_scoreImage),
            item.smallIcon
        )
    }
}
