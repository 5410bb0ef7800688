/*
 * Immutable reading whose value, change, differ, status and inputTime are all non-null Strings.
 */
package com.galmelix.dhealth.v4.entity

data class HealthDataEntity(
    val change: String,
    val differ: String,
    val inputTime: String,
    val status: String,
    val value:String
)
