package com.galmelix.dhealth.v4.device.bloodPressure.entity

/**
 * A pulse-wave meter reading for upload: member, systolic, diastolic, pulse, time and meter.
 */
data class UploadBloodPressureBody(
    val memberId: Long,
    val bps: Int,
    val bpd: Int,
    val pulseRate: Int,
    val createTime: String,
    var deviceId: String? = null,
    var deviceNo: String? = null
)
