package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

/**
 * 数据：周报的详情
 */
data class weekReportDetailChartBean(
        val dateList: List<String>,
        val heartDateSet: List<String>,
        val heartList: List<String>,
        val dbpList: List<String>,
        val sbpList: List<String>,
        val fbgDateList: ArrayList<String>,
        val pbgDateList: ArrayList<String>,
        val fbgList: ArrayList<String>,
        val pbgList: ArrayList<String>
)
