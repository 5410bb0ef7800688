/*
 * Immutable record holding three string lists: dates, goal values and measured values.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class Bg (

    val dateStrList: ArrayList<String>,
    val goalValuelist:ArrayList<String>,
    val valueList:ArrayList<String>
)
