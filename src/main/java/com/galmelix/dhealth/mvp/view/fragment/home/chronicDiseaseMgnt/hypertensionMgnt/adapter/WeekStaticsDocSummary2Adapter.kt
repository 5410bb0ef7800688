/*
 * Binds weekReportDetailBean items to the same summary layout and in the same way as
 * WeekStaticsDocSummary1Adapter, with a codeToLabel heading above each item's content, for a
 * separate list.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter

import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.weekReportDetailBean
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.util.codeToLabel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 *@description 高压周报指导意见
 **/
class WeekStaticsDocSummary2Adapter:
    BaseQuickAdapter<weekReportDetailBean, BaseViewHolder>(R.layout.item_high_pressure_week_statics_doc_summary) {

    override fun convert(helper: BaseViewHolder, item: weekReportDetailBean) {
        // Heading text comes from codeToLabel, applied to the item's code.
        helper.setText(R.id.doc_summary_title,codeToLabel(item.code))
        helper.setText(R.id.doc_summary_content,item.content.toString())
    }
}
