/*
 * Immutable record of a medicine tied to an intervention; frequency, quantity and usage stay
 * free-text strings and are never parsed here.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class Medicine(
    val createTime: String,
    val frequency: String,
    val id: String,
    val interventionId: String,
    val medicineId: String,
    val medicineName: String,
    val quantity: String,
    val usage: String
)
