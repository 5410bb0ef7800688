/*
 * Holds three non-null string record values, one each for meal, medicine and sport.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class todayCardStatus(
    val mealRecord: String,
    val medicineRecord: String,
    val sportRecord: String
)
