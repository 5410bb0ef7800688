/*
 * Immutable record of three string fields: head, name and official.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class Author (

    val head:String,
    val name:String,
    val official:String
)
