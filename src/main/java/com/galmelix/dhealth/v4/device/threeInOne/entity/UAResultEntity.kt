/*
 * Mutable result record like CResultEntity but holding an Int value; every field defaults.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

class UAResultEntity(var id: String = "",
                     var analysis: String = "",
                     var createTime: String = "",
                     var value: Int = 0,
                     var status: String = "") {
}
