/*
 * Carries one management record for a patient: ids, name, id number, report and survey status, and
 * creation time, each as a non-null string.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class HighPressureMgntDetailBean(
        val createTime: String,
        val id: String,
        val idNumber: String,
        val manageId: String,
        val patientName: String,
        val reportStatus: String,
        val surveyStatus: String,
        val userId: String
)
