/*
 * Immutable event carrying a message string and an optional payload, which is null by default.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.event

data class MessageEvent(val message: String, val data: Any? = null)
