/*
 * One list row; all fields have defaults, and only source can be reassigned.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

data class BGListItemEntity(
    val id: String = "",
    //测量类型
    val type: String = "",
    //测量时间
    val measureTime: String = "",
    //来源
    var source: String = "",
    //数值
    val value: Double = 0.0,

    )
