/*
 * Mutable latest-reading record: a Double value plus change, differ, status and creation time as
 * strings.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

class CNewestEntity(var change: String = "",
                        var createTime: String = "",
                        var value: Double = 0.0,
                        var differ: String = "",
                        var status: String = "")
