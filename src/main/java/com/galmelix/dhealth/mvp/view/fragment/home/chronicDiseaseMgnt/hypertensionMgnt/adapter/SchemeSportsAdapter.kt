/*
 * Binds sport rows in the scheme sport layout. Rows with typeCode "-1" take a reduced form: one
 * background, the tv_txt_1_1 label hidden, an empty time and only the calories. Every other row
 * picks a background by code, shows that label again, and fills name, duration and calories.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.adapter

import android.view.View
import android.widget.TextView

import com.galmelix.dhealth.R
import com.galmelix.dhealth.ViewIds
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.Sport
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SchemeSportsAdapter : BaseQuickAdapter<Sport,BaseViewHolder>(R.layout.item_high_pressure_scheme_sport){
    override fun convert(helper: BaseViewHolder, item:Sport) {
        // This branch ends with return, so none of the normal binding below runs for "-1" rows.
        if(item.typeCode=="-1"){
            helper.itemView.setBackgroundResource(R.drawable.bg_sports_youyang)
            val textView = helper.itemView.findViewById<TextView>(ViewIds.tv_txt_1_1)
            textView.visibility = View.GONE


            helper.setText(R.id.item_sport_name,item.name)
            // The time is cleared explicitly so a recycled view does not keep the duration from
            // its previous row.
            helper.setText(R.id.item_sport_time,"")
            helper.setText(R.id.item_sport_calorie,item.cost)
            return
        }

        // Only codes "0" to "3" set a background here. Other codes leave whatever background the
        // view already had.
        when( item.typeCode){
            "0"->helper.itemView.setBackgroundResource(R.drawable.bg_sports_youyang)
            "1"->helper.itemView.setBackgroundResource(R.drawable.bg_sports_youyang)
            "2"->helper.itemView.setBackgroundResource(R.drawable.bg_sports_kangzu)
            "3"->helper.itemView.setBackgroundResource(R.drawable.bg_sports_lashen)
        }
        val textView = helper.itemView.findViewById<TextView>(ViewIds.tv_txt_1_1)
        // The label is made visible again because this holder may have been hidden while bound to
        // a "-1" row.
        textView.visibility = View.VISIBLE


        helper.setText(R.id.item_sport_name,item.name)
        helper.setText(R.id.item_sport_time,item.duration)
        helper.setText(R.id.item_sport_calorie,item.cost)

    }
}
