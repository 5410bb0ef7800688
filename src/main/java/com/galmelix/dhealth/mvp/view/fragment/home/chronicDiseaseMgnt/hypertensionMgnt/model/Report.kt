/*
 * Mutable report entry: a name, an integer exception count and a date string.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class Report(
    var reportName: String,
    var reportExceptionNum: Int,
    var reportDate: String
)
