/*
 * Holds one switch setting's id, code, name and status, with craeteTime typed as Any.
 */
package com.galmelix.dhealth.data.bean

data class SwitchConfigEntityItem(
    val code: String,
    val craeteTime: Any,
    val id: Int,
    val name: String,
    val status: String
)
