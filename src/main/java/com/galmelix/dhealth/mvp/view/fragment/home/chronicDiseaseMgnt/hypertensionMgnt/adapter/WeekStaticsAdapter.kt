/*
 * Binds a list of Interview records and shows each record's updateTime as the date text of its
 * item.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter

import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Interview
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 *@description 高压周报日期列表
 **/
class WeekStaticsAdapter:
    BaseQuickAdapter<Interview, BaseViewHolder>(R.layout.item_high_pressure_week_statics) {

    override fun convert(helper: BaseViewHolder, item: Interview) {
        var update_time=item.updateTime
        // A 19-character value is cut to its first 10 characters; a value of 10 or fewer
        // characters is shown whole.
        if(update_time.length>10){
            update_time=update_time.substring(0,10)
        }
        helper.setText(R.id.tv_week_statics_date,update_time)
    }
}
