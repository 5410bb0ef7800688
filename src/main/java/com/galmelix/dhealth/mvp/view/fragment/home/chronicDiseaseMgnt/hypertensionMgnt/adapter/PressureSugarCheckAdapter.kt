/*
 * Binds device-check rows with a name and description. The row registers tv_tocaculator for the
 * adapter's child-click callback and picks its image from deviceCode.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter

import com.galmelix.dhealth.R
import com.galmelix.dhealth.data.bean.CkeckPressureBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class PressureSugarCheckAdapter :
    BaseQuickAdapter<CkeckPressureBean, BaseViewHolder>(R.layout.item_pressure_check_sugar) {
    override fun convert(helper: BaseViewHolder, item: CkeckPressureBean) {
        helper.setText(R.id.tv_blood_pressure_morning, item.name.toString())
        helper.setText(R.id.tv_sub_title, "${item.desc.toString()}")
        // This does not handle the click here. It routes taps on this child to whatever
        // item-child-click listener is set on the adapter.
        helper.addOnClickListener(R.id.tv_tocaculator)
        //1 血压计 2血糖仪
        if (item.deviceCode == "1") {
            helper.setImageResource(
                R.id.iv_blood_pressure_morning,
                R.drawable.img_item_blood_pressure
            )
        } else {
            helper.setImageResource(
                R.id.iv_blood_pressure_morning,
                R.drawable.img_hyper_glycemia_mesure
            )
        }
    }
}
