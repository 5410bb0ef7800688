/*
 * Renders one user health indicator per cell, sized so three cells share the screen width.
 * `convert` sets the cell width, a display name, the value (or "- -") and the unit. It then shows
 * an up or down arrow from the `change` field or hides it. `getScreenWidth` feeds the width
 * calculation, so the adapter must be built with an `Activity` context.
 */
package com.galmelix.dhealth.v4.adapter

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView

import com.galmelix.dhealth.R
import com.galmelix.dhealth.data.bean.UserAttributeValue
import com.galmelix.dhealth.utils.CommonUtils
import com.galmelix.dhealth.utils.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.math.BigDecimal

/**
 * @desc : 人的指标
 */
class TargetDataAdapter(layoutResId: Int, val context: Context) : BaseQuickAdapter<UserAttributeValue, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: UserAttributeValue) {

        val rootview = helper.itemView
        val params = rootview.layoutParams
        // The width is computed with integer division. For example, a 1080 px screen with `dpToPx`
        // returning 105 gives (1080 − 105) / 3 = 325 px per cell.
        params.width = (getScreenWidth(context) -  CommonUtils.dpToPx(context, 35f) )/3
        helper.itemView.layoutParams = params

        // The "bmi" code gets a fixed label; every other code uses the server-provided
        // `attributeName`.
        if (item.attributeCode == "bmi") {
            helper.setText(R.id.item_home_target_tv_name, "BMI")
        } else {
            helper.setText(R.id.item_home_target_tv_name, item.attributeName)
        }
        var value = item.value
        // A missing value shows the placeholder "- -" rather than empty text.
        if (value == null) {
            value = "- -"
        }
        helper.setText(R.id.item_home_target_tv_value, value)
        helper.setText(R.id.item_home_target_tv_unit, item.unit)

        val status = helper.getView<ImageView>(R.id.item_home_target_iv_status)
        val change = item.change
        // Each branch sets visibility explicitly, so a recycled cell never keeps the previous
        // item's arrow.
        if (change.isNullOrEmpty()) {
            status.visibility = View.GONE
        } else {
            item.change?.let {
                LogUtils.logError("TargetDataAdapter,change===$it")
                // Only "1" and "-1" show an arrow. Any other non-empty string, such as "0", hides
                // it.
                when (it) {
                    "1" -> {
                        status.visibility = View.VISIBLE
                        status.setImageResource(R.mipmap.icon_arrow_up)
                    }
                    "-1" -> {
                        status.visibility = View.VISIBLE
                        status.setImageResource(R.mipmap.icon_arrow_down)
                    }
                    else -> {
                        status.visibility = View.GONE
                    }
                }
            }
        }

    }

    /**
     * Throws if `context` is not an `Activity`. It returns the full display width in pixels, from
     * which `convert` derives the cell width.
     */
    fun getScreenWidth(context: Context): Int {
        val outMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(outMetrics)
        return outMetrics.widthPixels
    }

    /**
     * Half-up rounding to one decimal; for example, 2.25 gives 2.3.
     */
    private fun formatNumber(number: Double): Float {
        val bd = BigDecimal(number)
        return bd.setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
    }
}
