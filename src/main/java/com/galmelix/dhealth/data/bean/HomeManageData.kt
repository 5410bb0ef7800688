/*
 * Immutable holder for a user ID with top and type strings, compared by value.
 */
package com.galmelix.dhealth.data.bean

data class HomeManageData(
    val userId: String,
    val top: String,
    val type: String
)
