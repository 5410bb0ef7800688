/*
 * Immutable entry for one meal in which every field may be null, including nutrients, quantity,
 * type and weekday, so callers must null-check and parse before doing arithmetic.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class Meal(
    val aliss: String?,
    val cal: String?,
    val carb: String?,
    val cellulose: String?,
    val createTime: String?,
    val fat: String?,
    val id: String?,
    val interventionId: String?,
    val name: String?,
    val protein: String?,
    val quantity: String?,
    val type: String?,
    val weekday: String?
)
