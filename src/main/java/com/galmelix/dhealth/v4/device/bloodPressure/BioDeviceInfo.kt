package com.galmelix.dhealth.v4.device.bloodPressure

/**
 * 设备信息
 */
data class BioDeviceInfo(
    val ver: Byte,
    val clientCode: Byte,
    val sn: String,         //设备序列号
)
