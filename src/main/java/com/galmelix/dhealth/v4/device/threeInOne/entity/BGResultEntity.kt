/*
 * Mutable result record with an id; every field has a default.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

data class BGResultEntity(
    var id: String = "",
    var analysis: String = "",
    var measureTime: String = "",
    var value: Double = 0.0,
    var status: String = "",
)
