/*
 * Groups meal, medicine and sport lists, each paired with a string record field, plus separate
 * string fields bpRecord and bgRecord.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class InterventionAllListBean(
        val mealList: List<Meal>,
        val mealRecord: String,
        val medicineList: List<Medicine>,
        val medicineRecord: String,
        val sportList: List<Sport>,
        val sportRecord: String,
        val bpRecord: String,
        val bgRecord: String
)
