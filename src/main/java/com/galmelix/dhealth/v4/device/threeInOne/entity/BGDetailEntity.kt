/*
 * Immutable record of one reading; every field has a default value.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

data class BGDetailEntity(
    val analysis: String = "",
    val measureTime: String = "",
    val value: Double = 0.0,
    val status: String = "",
)
