/*
 * Groups a mutable ArrayList of Sport entries with a single Summary.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

import java.util.ArrayList

data class SportsSchemeData(
    val sportList: ArrayList<Sport>,
    val summary: Summary
)
