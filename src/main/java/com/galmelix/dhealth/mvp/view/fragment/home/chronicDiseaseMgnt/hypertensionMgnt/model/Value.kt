/*
 * Holds a required code string plus nullable diff and value strings.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class Value(
    val code: String,
    val diff: String?,
    val value: String?
)
