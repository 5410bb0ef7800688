/*
 * Mutable result record with id, analysis, creation time, Double value and status; all five fields
 * default, so it can be built with no arguments.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

class CResultEntity(var id: String = "",
                        var analysis: String = "",
                        var createTime: String = "",
                        var value: Double = 0.0,
                        var status: String = ""
                    ) {
}
