/*
 * Count plus item list; the list is nullable and has no default.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

data class BGListEntity(
    val count: Int = 0,
    val list: List<BGListItemEntity>?,
)
