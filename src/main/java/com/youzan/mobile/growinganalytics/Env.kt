/*
 * Holds the app and device environment values and turns them into a JSONObject with short keys.
 * dfp and rdfp are var, so they can be set after the object is built, before toJson is called.
 */
package com.youzan.mobile.growinganalytics

import org.json.JSONObject

data class Env (
    val appVersion: String,
    val appChannel: String,
    val os: String,
    val osVersion: String,
    val networkType: String,
    val deviceType: String,
    val screenWidth: Int,
    val screenHeight: Int,
    val ip: String,
    val longitude: String,
    val latitude: String,
    var dfp: String?,
    var rdfp: String?){
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("av", appVersion)
        json.put("ac", appChannel)
        json.put("os", os)
        json.put("osv", osVersion)
        json.put("net", networkType)
        json.put("dt", deviceType)
        json.put("sw", screenWidth)
        json.put("sh", screenHeight)
        json.put("ip", ip)
        json.put("lng", longitude)
        json.put("lat", latitude)
        // org.json drops a key whose value is null, so a null dfp or rdfp is left out of the
        // output rather than written as null.
        json.put("dfp", dfp)
        json.put("rdfp", rdfp)
        return json
    }
}
