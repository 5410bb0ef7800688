/*
 * Mutable latest-reading data class with an Int value; equals and hashCode use all five fields.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

data class UANewestEntity(var change: String = "",
                          var createTime: String = "",
                          var value: Int = 0,
                          var differ: String = "",
                          var status: String = "")
