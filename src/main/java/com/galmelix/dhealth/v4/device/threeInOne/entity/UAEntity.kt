/*
 * Serializable, mutable reading record with device number, device id, source, unit and Int value;
 * as a data class it compares by value.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

import java.io.Serializable

data class UAEntity (
    var deviceNo: String = "",
    var source: String = "",
    var value: Int = 0,
    var unit: String = "",
    var createTime: String = "",
    var deviceId: String = ""
) : Serializable
