/*
 * Pairs a list of commodityData records with a total that is kept as a string.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class commodityListBean(
    val list: List<commodityData>,
    val total: String
)
