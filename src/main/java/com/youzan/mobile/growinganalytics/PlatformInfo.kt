/*
 * Holds the app id, SDK type and SDK version, and serializes them to a JSONObject under the short
 * keys st, yai and sv.
 */
package com.youzan.mobile.growinganalytics

import org.json.JSONObject

data class PlatformInfo(val appId: String, val sdkType: String, val sdkVersion: String) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("st", sdkType)
        json.put("yai", appId)
        json.put("sv", sdkVersion)
        return json
    }

    override fun toString(): String {
        return "PlatForm(appId=$appId, sdkType=$sdkType, sdkVersion=$sdkVersion)"
    }
}
