/*
 * Binds medicine rows as a name plus a usage line. For example, frequency 3 and usage 2 give
 * "每日3次/每次2片".
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter

import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Medicine
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DailyClockMedicine1Adapter : BaseQuickAdapter<Medicine, BaseViewHolder>(R.layout.item_high_pressure_clock_medicine) {
    override fun convert(helper: BaseViewHolder, item: Medicine) {
        // toString() turns a null name into the text "null" instead of failing.
        helper.setText(R.id.tv_title, item.medicineName.toString())
        helper.setText(R.id.tv_sub_title, "每日${item.frequency}次/每次${item.usage}片")
    }
}
