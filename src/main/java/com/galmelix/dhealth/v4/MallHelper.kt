/*
 * Keeps the mall session's access token and cookie key and value in a private preferences file,
 * and clears them on logout. update stores only the values it is given, and the three getters read
 * back whatever is stored, or null. reset removes all three entries and then logs the user out of
 * YouzanSDK.
 */
package com.galmelix.dhealth.v4

import android.content.SharedPreferences

import com.galmelix.dhealth.AppApplication
import com.youzan.androidsdk.YouzanSDK

object MallHelper {
    private const val YOU_ZAN_ACCESS_TOKEN = "access_token"
    private const val YOU_ZAN_COOKIE_KEY = "cookie_key"
    private const val YOU_ZAN_COOKIE_VALUE = "cookie_value"
    const val MALL_KEY_BLOOD_PRESSURE = "MALL_KEY_BLOOD_PRESSURE"
    const val MALL_KEY_WATCH = "MALL_KEY_WATCH"
    const val MALL_KEY_BAI_JIE_BLOOD_SUGAR = "MALL_KEY_BAI_JIE_BLOOD_SUGAR"
    const val MALL_KEY_BODY_FAT = "MALL_KEY_BODY_FAT"
    const val MALL_KEY_TOOTH_BRUSH = "MALL_KEY_TOOTH_BRUSH"
    const val MALL_KEY_BREAST_MILK = "MALL_KEY_BREAST_MILK"
    const val MALL_KEY_SLEEP = "MALL_KEY_SLEEP"
    private const val YOU_ZAN_OPTION_KEY_BLOOD_PRESSURE = "BloodPresure"
    private const val YOU_ZAN_OPTION_KEY_WATCH = "Watch"
    private const val YOU_ZAN_OPTION_KEY_BAI_JIE_BLOOD_SUGAR = "BaijieBloodSugar"
    private const val YOU_ZAN_OPTION_KEY_BODY_FAT = "BodyFat"
    private const val YOU_ZAN_OPTION_KEY_TOOTH_BRUSH = "OClingToothbrush"
    private const val YOU_ZAN_OPTION_KEY_BREAST_MILK = "BreastMilk"
    private const val YOU_ZAN_OPTION_KEY_SLEEP = "Sleep"

    /**
     * Opened lazily on first access; mode 0 is Context.MODE_PRIVATE.
     */
    private val sp: SharedPreferences by lazy {
        AppApplication.initPlaceholder().applicationContext.getSharedPreferences("app-mall", 0)
    }

    /**
     * A null argument leaves that entry's stored value untouched, so a partial update keeps the
     * other values.
     */
    fun update(accessToken: String?, cookieKey: String?, cookieValue: String?) {
        val editor = sp.edit()
        accessToken?.let { editor.putString(YOU_ZAN_ACCESS_TOKEN, it) }
        cookieKey?.let { editor.putString(YOU_ZAN_COOKIE_KEY, it) }
        cookieValue?.let { editor.putString(YOU_ZAN_COOKIE_VALUE, it) }
        // apply updates the in-memory values at once, so the getters see them, and writes to disk
        // in the background.
        editor.apply()
    }

    /**
     * Returns null when nothing has been stored or after reset.
     */
    fun accessToken() = sp.getString(YOU_ZAN_ACCESS_TOKEN, null)
    fun cookieKey() = sp.getString(YOU_ZAN_COOKIE_KEY, null)
    fun cookieValue() = sp.getString(YOU_ZAN_COOKIE_VALUE, null)

    fun reset() {
        sp.edit()
            .remove(YOU_ZAN_ACCESS_TOKEN)
            .remove(YOU_ZAN_COOKIE_KEY)
            .remove(YOU_ZAN_COOKIE_VALUE)
            .apply()
        // The SDK logout runs after the stored credentials are cleared, so the next session starts
        // with no saved token or cookie.
        YouzanSDK.userLogout(AppApplication.initPlaceholder().applicationContext)
    }

}
