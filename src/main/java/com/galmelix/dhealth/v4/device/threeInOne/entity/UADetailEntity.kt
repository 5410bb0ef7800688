/*
 * Read-only detail record holding analysis, creation time, status and an Int value.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

class UADetailEntity(val analysis: String = "",
                     val createTime: String = "",
                     val value: Int = 0,
                     val status: String = "")
