/*
 * Mutable record of an indicator's name, unit and reference values; the second reference value is
 * nullable.
 */
package com.galmelix.dhealth.v4.entity

data class DataOption(
    var name:String,//指标名称

    var unit:String,//单位

    var ReferValue:String,

    var ReferValue1:String?
)
