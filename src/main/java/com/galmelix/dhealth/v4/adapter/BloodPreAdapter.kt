/*
 * Renders a blood-pressure home card from a `HomePlanEntity`. `convert` acts only when
 * `targetCode` is "bp". It then walks `userAttributeValueList`, sorting weight, bmi and heart
 * entries into a local list. Every other entry updates the shown time, the "systolic/diastolic"
 * text and the measurement-type label. The screen-width and number-rounding helpers are standalone
 * utilities, and `setStauts` writes and shows the type label.
 */
package com.galmelix.dhealth.v4.adapter

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

import com.galmelix.dhealth.R
import com.galmelix.dhealth.data.bean.HomePlanEntity
import com.galmelix.dhealth.data.bean.UserAttributeValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.math.BigDecimal

/**
 * @desc : 血压
 */
class BloodPreAdapter(layoutResId: Int, val context: Context) : BaseQuickAdapter<HomePlanEntity, BaseViewHolder>(layoutResId) {

    /**
     * Later entries overwrite earlier ones. The time, reading and type label on screen therefore
     * come from the last matching entry in list order.
     */
    override fun convert(helper: BaseViewHolder, item: HomePlanEntity) {
        val lists = item.userAttributeValueList
        val bpList = ArrayList<UserAttributeValue>()
        item.targetCode?.let {
            var bp = ""
            var bpS: String? = null
            var bpD: String? = null
            if (it == "bp") {
                // The three text views are cleared first, so a recycled card shows blanks rather
                // than a previous item's reading when the list is empty.
                helper.setBackgroundRes(R.id.cl_bp, R.mipmap.bg_home_bo)
                helper.setImageResource(R.id.iv_device, R.mipmap.icon_home_bp)
                helper.setText(R.id.tv_bp, "")
                helper.setText(R.id.tv_data_time, "")
                helper.setText(R.id.tv_data_type, "")
                if (lists != null && lists.isNotEmpty()) {
                    lists.forEach {
                        // These codes are kept out of the blood-pressure text; every other code is
                        // treated as a reading.
                        if (it.attributeCode == "weight" || it.attributeCode == "bmi" || it.attributeCode == "heart") {
                            bpList.add(it)
                        } else {
                            //时间
                            helper.setText(R.id.tv_data_time, it.inputTime)
                            // `attributeCode` must be non-null here, since `!!` throws otherwise.
                            // A null `value` for sbp or dbp is shown as "- -".
                            if (it.attributeCode!!.contains("sbp")) {
                                bpS = it.value
                                if (bpS == null) {
                                    bpS = "- -"
                                }
                            } else if (it.attributeCode!!.contains("dbp")) {
                                bpD = it.value
                                if (bpD == null) {
                                    bpD = "- -"
                                }
                            }
                            // Rebuilt after every entry. For example, an sbp entry with value
                            // "128" and a dbp entry with value "82" end as "128/82".
                            bp = "$bpS/$bpD"

                            helper.setText(R.id.tv_bp, bp)

                            //类型
                            it.attributeCode?.let {
                                // Checked in this order, so a code containing both "bm" and "am"
                                // is labelled "服药前". A code matching none of the five leaves the
                                // type label unchanged.
                                if (it.contains("bm")) {
                                    setStauts(helper, "服药前")
                                } else if (it.contains("am")) {
                                    setStauts(helper, "服药后")
                                } else if (it.contains("morning")) {
                                    setStauts(helper, "早晨")
                                } else if (it.contains("noon")) {
                                    setStauts(helper, "中午")
                                } else if (it.contains("night")) {
                                    setStauts(helper, "晚上")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The context must be an `Activity`, because the cast throws for any other `Context`. The
     * result is the display width in pixels.
     */
    fun getScreenWidth(context: Context): Int {
        val outMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    /**
     * Rounds half-up to one decimal place; for example, 2.25 becomes 2.3 and 2.24 becomes 2.2.
     */
    private fun formatNumber(number: Double): Float {
        val bd = BigDecimal(number)
        return bd.setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
    }

    /**
     * Sets the text and forces the view visible, since the label may have been hidden in an
     * earlier binding.
     */
    fun setStauts(helper: BaseViewHolder, value: String) {
        helper.setText(R.id.tv_data_type, value)
        helper.setVisible(R.id.tv_data_type, true)
    }
}
