/*
 * Wraps one read-only list of SugerValue entries as its only field.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class HyperGlycemiaValueListBean(
        val valueList: List<SugerValue>
)
