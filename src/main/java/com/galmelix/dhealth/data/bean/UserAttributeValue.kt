/*
 * Read-only record of one attribute reading, keeping value, unit, change, differ and input time as
 * strings.
 */
package com.galmelix.dhealth.data.bean

data class UserAttributeValue(
    val attributeCode: String,
    val attributeName: String,
    val change: String,
    val differ: String,
    val inputTime: String,
    val unit: String,
    val value: String
)
