/*
 * Binds mineral rows by writing name and value into the scheme mineral layout. Nothing is added,
 * so any unit has to arrive inside value.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter

import com.galmelix.dhealth.R
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Mineral
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SchemeMeal2MineralAdapter : BaseQuickAdapter<Mineral, BaseViewHolder>(R.layout.item_high_pressure_scheme_mineral) {
    override fun convert(helper: BaseViewHolder, item: Mineral) {
        helper.setText(R.id.mineral_name, item.name)
        helper.setText(R.id.mineral_value, item.value)
    }
}
