/*
 * Immutable record of twelve non-null String fields; times, level and URLs are held as plain text
 * rather than typed values.
 */
package com.galmelix.dhealth.v4.entity

data class ExpandX(
    val area: String,
    val code: String,
    val createTime: String,
    val iconUrl: String,
    val id: String,
    val imageUrl: String,
    val level: String,
    val module: String,
    val name: String,
    val remark: String,
    val skipUrl: String,
    val updateTime: String
)
