/*
 * One read-only list record with a Double value; only source can be reassigned.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

class CListItemEntity(
    val id: String = "",
    val createTime: String = "",
    var source: String = "",
    val value: Double = 0.0
)
