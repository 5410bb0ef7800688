package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

/**
 * 周报列表
 */
data class weekReportList(
        val list: List<Interview>,
        val total: String
)
