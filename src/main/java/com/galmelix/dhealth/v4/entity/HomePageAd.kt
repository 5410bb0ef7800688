/*
 * Holds one home-page ad as an immutable value whose twelve fields, id and times included, are all
 * strings.
 */
package com.galmelix.dhealth.v4.entity

data class HomePageAd(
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
