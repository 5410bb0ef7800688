/*
 * Holds one blood-pressure reading for Gson; JSON keys "BPS" and "BPD" fill bps and bpd, and other
 * fields use their own names.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.entity

import com.google.gson.annotations.SerializedName

data class BloodPressure(
    var id: Long?,
    @SerializedName(value = "BPS") var bps: Int? = 0,
    @SerializedName(value = "BPD") var bpd: Int? = 0,
    var pulseRate: String? = null,
    var createTime: String? = null,
    var deviceNo: String? = null,
    var source: Int? = 0,
    var analysis: String? = null
)
