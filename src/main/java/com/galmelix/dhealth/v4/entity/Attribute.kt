/*
 * Immutable attribute record: apart from the two lists and the Int id, every field is a non-null
 * String.
 */
package com.galmelix.dhealth.v4.entity

data class Attribute(
    val attributeList: List<Any>,
    val attributeRefIdList: List<Any>,
    val code: String,
    val createTime: String,
    val id: Int,
    val inputTime: String,
    val name: String,
    val status: String,
    val typeId: String,
    val typeName: String,
    val unit: String,
    val updateTime: String,
    val value: String,
    val scope: String
)
