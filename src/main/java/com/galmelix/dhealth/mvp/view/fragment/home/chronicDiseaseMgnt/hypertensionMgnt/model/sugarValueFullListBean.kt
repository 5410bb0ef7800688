/*
 * Wraps one non-null Bg value under the property pbg, with the same shape as
 * sugarValueEmptyListBean.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class sugarValueFullListBean(
    val pbg: Bg
)
