/*
 * Holds nine non-null String fields, so numeric-looking values such as cost and duration stay
 * unparsed text.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class Sport(
    val cost: String,
    val createTime: String,
    val duration: String,
    val id: String,
    val interventionId: String,
    val name: String,
    val typeCode: String,
    val typeName: String,
    val weekday: String
)
