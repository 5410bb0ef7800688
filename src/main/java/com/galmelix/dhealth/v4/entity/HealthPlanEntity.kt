/*
 * Holds one health plan record. All fields are required, and updateTime is typed Any.
 */
package com.galmelix.dhealth.v4.entity

data class HealthPlanEntity(
    val createTime: String,
    val id: Int,
    val isFinish: String,
    val isInputMsg: String,
    val manageId: Int,
    val orderNo: String,
    val type: String,
    val updateTime: Any,
    val userId: Long
)
