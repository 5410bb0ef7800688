/*
 * Holds a code plus current, goal and diff values, all as Strings.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class SugerValue(
    val code: String,
    val currValue: String,
    val diff: String,
    val goalValue: String
)
