/*
 * Immutable record tying a Long userId to survey and title codes, with Int id and recordCode.
 */
package com.galmelix.dhealth.v4.entity

data class HomeTargetEntityItem(
    val createTime: String,
    val id: Int,
    val recordCode: Int,
    val surveyCode: String,
    val titleCode: String,
    val titleItemCode: String,
    val titleItemValue: String,
    val titleType: String,
    val userId: Long
)
