/*
 * Binds blood-glucose measurement rows. Each row's title is the mode's meal or time label followed
 * by "血糖", and its hint comes from describeMode. Its measure button opens a chart detail fragment
 * through the host fragment. mContextFragment must be assigned before the first row is bound,
 * because convert reads it to build the detail address and again on click.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter

import android.widget.TextView

import com.vellanor.common.utils.UserInfoUtils

import com.galmelix.dhealth.R
import com.galmelix.dhealth.foodplan.EChartDetailsFragment
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.Clock5HyperGlymeciaFragment
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.DeviceDetailList
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DailyClockHyperGlymeciaMeasure5Adapter protected constructor() : BaseQuickAdapter<DeviceDetailList, BaseViewHolder>(0) {
    override fun convert(helper: BaseViewHolder, item: DeviceDetailList) {
        val strBuilder = StringBuilder()

        // Unmatched modes append nothing, so the title is just "血糖". For example, "pbg-lunch"
        // gives "午餐后血糖" and an unknown code gives "血糖".
        when (item.mode) {
            "fbg" -> {
               strBuilder.append("空腹")
            }
            "fbg-breakfast" -> {
                strBuilder.append("早餐前")
            }
            "pbg-breakfast" -> {
                strBuilder.append("早餐后")
            }
            "fbg-lunch" -> {
                strBuilder.append("午餐前")
            }
            "pbg-lunch" -> {
                strBuilder.append("午餐后")
            }
            "fbg-dinner" -> {
                strBuilder.append("晚餐前")
            }
            "pbg-dinner" -> {
                strBuilder.append("晚餐后")
            }
            "bg-beforesleep" -> {
                strBuilder.append("睡前")
            }
            "bg-night" -> {
                strBuilder.append("夜间")
            }
            "bg-random" -> {
                strBuilder.append("随机")
            }
        }

        strBuilder.append("血糖")
        helper.setText(R.id.tv_hyper_glycemia_title, strBuilder.toString())
        helper.setText(R.id.tv_hyper_glycemia_desc, describeMode(item.mode))
        // The address takes the user's ut, the row's mode, and the host fragment's manage and
        // intervention ids at bind time, not at click time.
        var url =
            "https://portal.example/html/app-front/detail3New?ut=${UserInfoUtils.getUser().ut}&code=${item.mode}&manageId=${mContextFragment.getManageId()}&interventionId=${mContextFragment.getInterventionId()}"
        // setOnClickListener replaces any earlier listener, so a recycled row only ever opens the
        // address of the item it currently shows.
        helper.itemView.findViewById<TextView>(R.id.item_tv_to_measure).setOnClickListener {
            // If getSupport() returns null, the safe call skips start and the click does nothing.
            mContextFragment.getSupport()?.start(
                EChartDetailsFragment.newInstance(
                    url,
                    "#8BA5F0",
                    "血糖"
                )
            )
        }
    }

    /**
     * Host fragment that supplies the ids for the address and the navigator used to open the
     * detail page. It is lateinit, so reading it before it is set throws.
     */
    lateinit var mContextFragment: Clock5HyperGlymeciaFragment

    /**
     * Returns the measuring hint shown for a glucose mode.
     */
    fun describeMode(mode:String):String{
        // Each branch accepts two codes that share one hint. Post-meal codes share the
        // two-hours-after text and pre-meal codes share the before-meal text. The literal text
        // "null" shares the fasting hint with "fbg", and any other code returns an empty string.
        return when(mode){
            "wuhou", "pbg-lunch"->{"从吃第一口饭的时间算起,用餐2小时后测量血糖"}
            "zaoqian", "fbg-breakfast"->{"用餐前检测血糖，可用于评价基础胰岛素水平"}
            "zaohou", "pbg-breakfast"->{"从吃第一口饭的时间算起,用餐2小时后测量血糖"}
            "wuqian", "fbg-lunch"->{"用餐前检测血糖，可用于评价基础胰岛素水平"}
            "wanqian", "fbg-dinner"->{"用餐前检测血糖，可用于评价基础胰岛素水平"}
            "wanhou", "pbg-dinner"->{
                "从吃第一口饭的时间算起,用餐2小时后测量血糖"
            }
            "shuiqian", "bg-beforesleep"->{"用完晚餐至少3小时之后检测血糖。如睡前有进食,血糖可能受到影响"}
            "night", "bg-night"->{"针对某些患者夜间出现低血糖的情况，应在夜间的特定时间检测血糖"}
            "random", "bg-random"->{"任意时间检测血糖，可反映基础胰岛素分泌功能"}
            "null", "fbg"->{"早晨起床后空腹检测血糖，请保证检测前至少8小时内无热量摄入"}
            else -> {""}
        }

    }
}
