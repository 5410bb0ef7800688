/*
 * Holds seven non-null String fields; generated equals, hashCode and copy cover every one.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class Summary(
    val createTime: String,
    val duration: String,
    val frequency: String,
    val id: String,
    val intensity: String,
    val interventionId: String,
    val type: String
)
