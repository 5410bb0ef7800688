/*
 * Binds selectable chips from their name and isSeleted flag. Selected chips get a blue filled
 * background with white text, and others get a grey stroked background with grey text.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter

import android.graphics.Color

import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.PRessureSugerBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PressureSugarAdapter : BaseQuickAdapter<PRessureSugerBean, BaseViewHolder>(R.layout.item_pressure_sugar) {
    override fun convert(helper: BaseViewHolder, item: PRessureSugerBean) {
        helper.setText(R.id.tv_sugar_presure, item.name.toString())
        // Both branches set the background and the text colour, so a recycled view never keeps the
        // look of its previous selection state.
        if (item.isSeleted) {
            helper.setBackgroundRes(R.id.tv_sugar_presure, R.drawable.renctangle_blue_nogradiet)
            helper.setTextColor(R.id.tv_sugar_presure, Color.parseColor("#ffffff"))
        } else {
            helper.setBackgroundRes(
                R.id.tv_sugar_presure,
                R.drawable.shape_rect_gray_stroke_dedede_100rd
            )
            helper.setTextColor(R.id.tv_sugar_presure, Color.parseColor("#666666"))
        }
    }
}
