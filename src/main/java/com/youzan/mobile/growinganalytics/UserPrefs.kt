/*
 * Persists identity and context data in SharedPreferences obtained from a Future, so each read or
 * write first blocks until the preferences are ready. Device id, user id and the device id
 * timestamp are loaded once, lazily, on the first getter call, and a blank stored device id is
 * replaced by a saved random UUID. Context properties live as one JSON string under
 * context_properties: reads parse it, drop expired entries and write the pruned object back. Raw
 * preference access goes through helpers that lock on a private object and fall back to defaults
 * when the preferences can't be obtained.
 */
package com.youzan.mobile.growinganalytics

import android.content.SharedPreferences
import java.util.UUID
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import org.json.JSONObject

class UserPrefs(private val prefsFuture: Future<SharedPreferences>) {

    private var deviceId: String? = null
    private var userId: String? = null
    private var deviceIdTimestamp: Long = 0L

    /**
     * Caches the result of isFirstLaunch. It stays null until the first call, after which this
     * instance keeps returning the same answer.
     */
    private var hasLaunched: Boolean? = null

    /**
     * Volatile so the unlocked checks in the getters see loadIds finish. loadIds rechecks it while
     * synchronized, so only one thread loads.
     */
    @Volatile
    private var initialized: Boolean = false


    private val lock = Any()

    fun getDeviceId(): String {
        if (!initialized) {
            loadIds()
        }
        return deviceId ?: ""
    }

    fun getDeviceIdTimestamp(): Long {
        if (!initialized) {
            loadIds()
        }
        return deviceIdTimestamp
    }

    /**
     * Splits the stored string on commas and returns its first two parts plus the current time in
     * milliseconds. For example, "a,b,c" gives [a, b, now], while a value without a comma, or no
     * value, gives null.
     */
    fun getLocation(): Array<String>? {
        val locationValue = getString("location", null)
        if (locationValue != null) {
            val locations = locationValue.split(",")
            if (locations.size > 1) {
                val result = arrayOf(locations[0], locations[1], System.currentTimeMillis().toString())
                return result
            }
        }
        return null
    }

    fun getMobile(): String {
        return getString("mobile", null) ?: ""
    }

    /**
     * Returns true only when no has_launched flag is stored and dbExists is false, and it then
     * writes the flag, so a new instance later returns false. With the flag absent and dbExists
     * true, it returns false and writes nothing.
     */
    fun isFirstLaunch(dbExists: Boolean): Boolean {
        if (hasLaunched == null) {
            val hasLaunchedFlag = getBoolean("has_launched", false)
            if (hasLaunchedFlag) {
                hasLaunched = false
            } else {
                hasLaunched = !dbExists
            }
        }

        if (hasLaunched == true) {
            putValue("has_launched", true)
        }

        return hasLaunched ?: false
    }

    fun getUserId(): String {
        if (!initialized) {
            loadIds()
        }
        return userId ?: ""
    }

    @Synchronized
    private fun loadIds() {
        if (initialized) {
            return
        }
        // When prefs are unavailable these reads return their "" and 0 defaults. That takes the
        // blank branch below and yields a new id that saveDeviceId cannot persist.
        deviceId = getString("device_id", "")
        userId = getString("user_id", "")
        deviceIdTimestamp = getLong("device_id_timestamp", 0L)
        if (deviceId == null || deviceId!!.isBlank()) {
            deviceId = UUID.randomUUID().toString()
            deviceIdTimestamp = System.currentTimeMillis()
            saveDeviceId()
        }
        initialized = true
    }

    /**
     * A zero timestamp is replaced by the current time first, so the timestamp written here is
     * never 0.
     */
    private fun saveDeviceId() {
        putValue("device_id", deviceId)
        if (deviceIdTimestamp == 0L) {
            deviceIdTimestamp = System.currentTimeMillis()
        }
        putValue("device_id_timestamp", deviceIdTimestamp)
    }

    /**
     * Synchronized on the instance, not on lock, so two calls of this method don't interleave
     * their read-prune-write. saveContextProperty and removeContextProperties are not synchronized
     * this way.
     */
    @Synchronized
    fun getContextProperties(): Map<String, ContextProperty>? {
        // If the stored string can't be parsed, the constructor throws and the method returns
        // null.
        val jsonObject = try {
            JSONObject(getString("context_properties", null))
        } catch (e: Exception) {
            null
        }
        if (jsonObject != null) {
            val nowTime = System.currentTimeMillis()
            return try {
                val props: MutableMap<String, ContextProperty> = mutableMapOf()
                val keysToRemove: MutableList<String> = mutableListOf()
                val keys = jsonObject.keys()
                //解析上下文属性每个KV;过期的key删除
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Any exception while reading an entry is caught below and makes the whole
                    // call return null, rather than skipping just that entry.
                    val propertyJsonObject = jsonObject.getJSONObject(key) ?: continue
                    val props_ = ContextProperty.fromJson(propertyJsonObject) ?: continue
                    // An expireTime of 0 means no expiry. Otherwise an entry expiring at or before
                    // now is pruned: expireTime 1000 at now 1000 is removed.
                    if (props_.expireTime != 0L && props_.expireTime <= nowTime) {
                        keysToRemove.add(props_.key)
                        continue
                    }
                    props[props_.key] = props_
                }
                // Expired keys are deleted from storage before returning, so later reads no longer
                // see them.
                removeContextProperties(keysToRemove)
                props
            } catch (e: Exception) {
                null
            }
        }
        return null
    }

    /**
     * Puts props.value under props.key in the stored JSON and writes it back. A missing or
     * unparseable stored object is replaced by one holding only this entry.
     */
    fun saveContextProperty(props: ContextProperty) {
        val json = try {
            val props_ = JSONObject(getString("context_properties", null))
            props_
        } catch (e: Exception) {
            JSONObject()
        }
        json.put(props.key, props.value)
        putValue("context_properties", json.toString())
    }

    /**
     * A null list or an unparseable stored JSON leaves storage untouched. Keys that are not
     * present are simply ignored by remove.
     */
    fun removeContextProperties(keys: List<String>?) {
        if (keys == null) {
            return
        }
        val props = try {
            JSONObject(getString("context_properties", null))
        } catch (e: Exception) {
            null
        }
        if (props != null) {
            for (key in keys) {
                props.remove(key)
            }
            putValue("context_properties", props.toString())
        }
    }

    /**
     * Blocks until the future completes. Execution failure or interruption yields null, which the
     * helpers below turn into their default or a skipped write.
     */
    private fun getPrefs(): SharedPreferences? {
        var result: SharedPreferences? = null
        try {
            result = prefsFuture.get()
        } catch (e: ExecutionException) {
        } catch (e: InterruptedException) {
        }
        return result
    }

    private fun getString(key: String?, defaultValue: String?): String? {
        if (key == null) {
            return defaultValue
        }
        // Reads share lock with putValue, so a read never overlaps a write made through these
        // helpers.
        synchronized(lock) {
            val sharedPreferences = getPrefs() ?: return defaultValue
            val string = sharedPreferences.getString(key, defaultValue)
            return string
        }
    }

    private fun getLong(key: String?, defaultValue: Long): Long {
        if (key == null) {
            return defaultValue
        }
        synchronized(lock) {
            val sharedPreferences = getPrefs() ?: return defaultValue
            return sharedPreferences.getLong(key, defaultValue)
        }
    }

    private fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        if (key == null) {
            return defaultValue
        }
        synchronized(lock) {
            val sharedPreferences = getPrefs() ?: return defaultValue
            return sharedPreferences.getBoolean(key, defaultValue)
        }
    }

    /**
     * Null keys or values, and unavailable prefs or editor, are ignored silently. Types other than
     * Int, String, Long, Boolean and Float are stored through toString().
     */
    private fun putValue(key: String?, value: Any?) {
        if (key == null) {
            return
        }
        if (value == null) {
            return
        }
        synchronized(lock) {
            val prefs = getPrefs() ?: return
            val editor = prefs.edit() ?: return
            when (value) {
                is Int -> {
                    editor.putInt(key, value)
                }
                is String -> {
                    editor.putString(key, value)
                }
                is Long -> {
                    editor.putLong(key, value)
                }
                is Boolean -> {
                    editor.putBoolean(key, value)
                }
                is Float -> {
                    editor.putFloat(key, value)
                }
                else -> {
                    editor.putString(key, value.toString())
                }
            }
            // apply updates memory at once and writes to disk asynchronously, so a failed write is
            // not reported here.
            editor.apply()
        }
    }
}
