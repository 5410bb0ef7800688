/*
 * Holds device and user identity fields and serializes them to a JSONObject under the short keys
 * did, ftime, li and m.
 */
package com.youzan.mobile.growinganalytics

import org.json.JSONObject

data class UserInfo(val deviceId: String, val firstOpenTime: Long, var loginId: String, var mobile: String) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("did", deviceId)
        json.put("ftime", firstOpenTime)
        json.put("li", loginId)
        json.put("m", mobile)
        return json
    }
}
