/*
 * Binds meal rows in the clock meal layout. The background is picked from type "0", "1" or
 * anything else, then the name, the quantity in grams and the calories in kcal are written.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter

import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Meal
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SchemeMeal2Adapter : BaseQuickAdapter<Meal, BaseViewHolder>(R.layout.item_high_pressure_clock_meal) {
    //0 早餐 1中餐 2晚餐

    override fun convert(helper: BaseViewHolder, item: Meal) {
        // Any type other than "0" or "1" falls to the supper background, so recycled rows always
        // get a fresh background.
        when (item.type) {
            "0" -> helper.itemView.setBackgroundResource(R.drawable.renctangle_bg_meal_breakfast_rd4)
            "1" -> helper.itemView.setBackgroundResource(R.drawable.renctangle_bg_meal_lunch_rd4)
            else -> helper.itemView.setBackgroundResource(R.drawable.renctangle_bg_meal_supper_rd4)

        }
        helper.setText(R.id.meal_name, "${item.name}")
        helper.setText(R.id.meal_amount, "${item.quantity}g")
        helper.setText(R.id.meal_calorie, "${item.cal} kcal")
    }
}
