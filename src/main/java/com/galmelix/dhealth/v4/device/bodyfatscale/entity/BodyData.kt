package com.galmelix.dhealth.v4.device.bodyfatscale.entity

/**
 * One weight record of the BOE scale; equal records are collected once.
 */
data class BodyData(
    var measurementDate: Long = 0,
    var deviceId: String = "",
    var deviceNo: String? = null,
    var weight: Float = 0f,
    var resistance: Float = 0f
)
