/*
 * Plain class, so it has no generated equals or copy; every field has a default.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

class CDetailEntity(

    val analysis: String = "",
    val createTime: String = "",
    val value: Double = 0.0,
    val status: String = "",
)
