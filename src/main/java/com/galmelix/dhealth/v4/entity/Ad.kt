/*
 * Immutable ad record in which every field, including the URLs and timestamps, is a non-null
 * String.
 */
package com.galmelix.dhealth.v4.entity

data class Ad(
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
