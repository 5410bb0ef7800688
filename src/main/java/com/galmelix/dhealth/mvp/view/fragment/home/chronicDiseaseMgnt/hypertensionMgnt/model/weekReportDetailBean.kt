/*
 * Holds one week report detail entry as eight non-null strings, with every id kept as a string
 * rather than a number.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class weekReportDetailBean(
    val area: String,
    val code: String,
    val content: String,
    val createTime: String,
    val doctorId: String,
    val id: String,
    val reportId: String,
    val userId: String
)
