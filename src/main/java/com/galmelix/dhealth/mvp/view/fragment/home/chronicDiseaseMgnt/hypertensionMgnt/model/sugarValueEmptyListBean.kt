/*
 * Wraps one non-null Bg value under the property fbg.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class sugarValueEmptyListBean(
    val fbg: Bg
)
