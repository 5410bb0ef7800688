/*
 * Mutable entry holding a scheme name, an integer exception count and a date string.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class SchemeItemMedicine(
    var schemeName: String,
    var reportExceptionNum: Int,
    var reportDate: String
)
