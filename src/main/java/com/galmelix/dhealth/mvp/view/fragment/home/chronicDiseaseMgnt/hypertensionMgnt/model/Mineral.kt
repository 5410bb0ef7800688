/*
 * Name-value pair whose value stays an unparsed string.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class Mineral(
    val name: String,
    val value: String
)
