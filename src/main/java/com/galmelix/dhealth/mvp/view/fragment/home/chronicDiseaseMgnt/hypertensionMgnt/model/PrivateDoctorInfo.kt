/*
 * Immutable doctor record: integer doctorId plus agency, name, field, head and title strings.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class PrivateDoctorInfo(
    val agencyName: String,
    val doctorId: Int,
    val doctorName: String,
    val field: String,
    val head: String,
    val title: String
)
