/*
 * Shows a row of week days with each item's name and day, draws the selected position in a
 * dark-blue circle and relabels the today position. Both positions start at 0, and each setter
 * calls notifyDataSetChanged so every visible item is bound again with the new value.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter

import android.graphics.Color
import com.galmelix.dhealth.R
import com.galmelix.dhealth.utils.WeekDayUtils.WeekDay
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class WeekAdapter : BaseQuickAdapter<WeekDay, BaseViewHolder>(R.layout.week_day_item) {
    /**
     * Assigning this field or todayPosition directly does not refresh the list; only the setters
     * below trigger a rebind.
     */
    @JvmField var selectedPosition = 0
    @JvmField var todayPosition = 0


    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }
    fun setTodayPosition(position: Int) {
        todayPosition = position
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: WeekDay) {
        helper.setText(R.id.tv_sunaday, item.name)
        helper.setText(R.id.tv_day, item.day)
        // The today label replaces the day number set just above; if today is also the selected
        // position, it still gets the selected styling below.
        if(helper.position== todayPosition){
            helper.setText(R.id.tv_day, "今")
        }
        if (helper.position==selectedPosition) {
            helper.setTextColor(R.id.tv_day, Color.parseColor("#ffffff"))
            helper.setBackgroundRes(R.id.tv_day, R.drawable.circle_dark_blue)
        } else {
            helper.setTextColor(R.id.tv_day, Color.parseColor("#333333"))
            helper.setBackgroundRes(R.id.tv_day, R.color.white)
        }

    }
}
