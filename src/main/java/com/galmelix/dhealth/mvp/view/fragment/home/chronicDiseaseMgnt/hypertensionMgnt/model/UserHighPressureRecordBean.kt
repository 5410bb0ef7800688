/*
 * Immutable data holder whose fields are all non-null Strings, so times, statuses and flags are
 * kept as text; as a data class, it compares, hashes and copies by every field.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class UserHighPressureRecordBean(
    val acceptStatus: String,
    val acceptTime: String,
    val assignId: String,
    val assignUpdateTime: String,
    val auditStatus: String,
    val createTime: String,
    val doctorId: String,
    val doctorName: String,
    val firstTime: String,
    val healthManageAssign: String,
    val manageId: String,
    val interviewStatus: String,
    val isInputMsg: String,
    val isFinish: String,
    val requestStatus: String,
    val secondTime: String,
    val status: String,
    val diseaseType: String,
    val type: String,
    val updateTime: String,
    val userId: String,
    val userName: String
)
