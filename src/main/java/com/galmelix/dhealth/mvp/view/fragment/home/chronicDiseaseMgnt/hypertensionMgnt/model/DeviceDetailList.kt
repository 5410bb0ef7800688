/*
 * Immutable record of one entry's code, interventionId, mode, createTime and id strings.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class DeviceDetailList(

    val code: String,
    val interventionId: String,
    val mode: String,
    val createTime:String,
val id :String
)
