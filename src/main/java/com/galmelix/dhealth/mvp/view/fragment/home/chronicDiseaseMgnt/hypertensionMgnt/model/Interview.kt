/*
 * Immutable interview record that links a user, doctor, intervention and manage ids; only id is
 * numeric, and the times stay raw strings.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class Interview(
    val createTime: String,
    val doctorId: String,
    val id: Int,
    val interventionId: String,
    val interviewId: String,
    val interviewType: String,
    val manageId: String,
    val status: String,
    val updateTime: String,
    val userId: String
)
