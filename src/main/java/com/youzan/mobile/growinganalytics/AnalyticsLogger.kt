/*
 * Writes SDK log lines under the yz_analytics tag, with an optional "[label] " prefix and a null
 * message turned into an empty string. Errors go straight to Log.e on the calling thread. Debug
 * lines are dropped unless AnalyticsAPI.debugMode is set. When it is set, each line is posted as a
 * DebugLogTask to the main looper, so it appears asynchronously and in posting order.
 */
package com.youzan.mobile.growinganalytics

import android.os.Handler
import android.os.Looper
import android.util.Log

class AnalyticsLogger {
    companion object {
        fun logError(log: String?) {
            logError(log = log, label = null)
        }

        fun logDebug(log: String?) {
            logDebugOnMain(null, log)
        }

        fun logError(label: String?, log: String?) {
            Log.e("yz_analytics", "${if (label == null) "" else "[$label] "}${log ?: ""}")
        }

        fun logDebugOnMain(label: String?, log: String?) {
            if (!AnalyticsAPI.debugMode) {
                return
            }
            val runnable = DebugLogTask(log = log, label = label)
            val handler = Handler(Looper.getMainLooper())
            handler.post(runnable)
        }

        class DebugLogTask(private val label: String?, private val log: String?) : Runnable {
            override fun run() {
                val builder = StringBuilder()
                val content = builder.append(if (label == null) "" else "[$label] ").append(log ?: "")
                Log.d("yz_analytics", content.toString())
            }
        }
    }

}
