/*
 * Holds blood pressure data as string lists of current and goal systolic and diastolic values,
 * plus dates and a list of Value entries.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

/**
 * Only current and goal may be null; every list field is a non-null ArrayList.
 */
data class HighPressureHomeDataBean(

        val currDbpList: ArrayList<String>,
        val currSbpList: ArrayList<String>,
        val current: String?,
        val dateList: ArrayList<String>,
        val goal: String?,
        val goalDbpList: ArrayList<String>,
        val goalSbpList: ArrayList<String>,
        val valueList: ArrayList<Value>
)
