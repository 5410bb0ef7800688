/*
 * Mutable record of one device measurement; Serializable allows Java serialization, and every
 * field defaults to empty or zero.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

import java.io.Serializable

data class BGEntity(
    //设备sn号
    var deviceNo: String = "",
    //数据来源
    var source: String = "",
    //测量类型
    var type: String = "",
    //血糖数值
    var value: Double = 0.0,
    //单位
    var unit: String = "",
    //测量时间
    var measureTime: String = "",
    var deviceId: String = ""
) : Serializable
