/*
 * Pairs a fixed name with a code and a selection flag, both reassignable.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class PRessureSugerBean(
    val name: String,
    var code: String,
    var isSeleted: Boolean
)
