/*
 * Holds the same fields as BloodPressure, but Gson reads bps and bpd from "bPS" and "bPD" instead,
 * because key matching is case-sensitive.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.entity

import com.google.gson.annotations.SerializedName

data class DistributeData(
    var id: Long?,
    @SerializedName(value = "bPS") var bps: Int? = 0,
    @SerializedName(value = "bPD") var bpd: Int? = 0,
    var pulseRate: String? = null,
    var createTime: String? = null,
    var deviceNo: String? = null,
    var source: Int? = 0,
    var analysis: String? = null
)
