/*
 * Pairs a non-null doctorSign string with a list of Medicine entries.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class medicineListBean(
    val doctorSign: String,
    val medicineList: List<Medicine>
)
