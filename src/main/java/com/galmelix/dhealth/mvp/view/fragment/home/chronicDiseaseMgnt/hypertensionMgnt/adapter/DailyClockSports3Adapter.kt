/*
 * Binds sport rows into the medicine item layout. An icon is chosen from typeCode, then the name
 * and a duration-and-calorie subtitle are written. "0" and "1" share one icon, "2" and "3" have
 * their own, and every other code, "-1" included, gets the fallback icon.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter

import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Sport
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DailyClockSports3Adapter : BaseQuickAdapter<Sport, BaseViewHolder>(R.layout.item_high_pressure_clock_medicine) {
    override fun convert(helper: BaseViewHolder, item: Sport) {
        val resourceId = when (item.typeCode) {
            "0" -> {
                R.drawable.image_youyang
            }
            "1" -> {
                R.drawable.image_youyang
            }
            "2" -> {
                R.drawable.image_kangzu
            }
            "3" -> {
                R.drawable.image_lashen
            }
            else -> {
                R.drawable.image_reshen
            }
        }
        helper.setImageResource(R.id.image, resourceId)
        helper.setText(R.id.tv_title, item.name.toString())
        // The duration part is left out only for typeCode "-1". For example, "2" with duration 30
        // and cost 150 shows "30min / 消耗150kcal", while "-1" shows "消耗150kcal".
        helper.setText(R.id.tv_sub_title, "${if(item.typeCode!="-1")"${item.duration}min / " else ""}消耗${item.cost}kcal")
    }
}
