/*
 * Groups Attribute records under a code, type and seqNo.
 */
package com.galmelix.dhealth.v4.entity

data class DataListEntityItem(
    val attributeList: List<Attribute>,
    val code: String,
    val id: Int?,
    val seqNo: Int,
    val type: String
)
