/*
 * Mutable serializable measurement record; as a plain class, equality is by identity, and every
 * field has a default.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

import java.io.Serializable

class CEntity(
    //设备sn号
    var deviceNo: String = "",
    //数据来源
    var source: String = "",
    //数值
    var value: Double = 0.0,
    //单位
    var unit: String = "",
    //检测时间
    var createTime: String = "",
    var deviceId: String = ""
) : Serializable
