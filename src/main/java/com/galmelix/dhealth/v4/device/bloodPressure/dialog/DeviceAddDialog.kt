/*
 * Shows a blood-pressure device prompt with three tappable views. The add view opens
 * BPDeviceManagerActivity and then closes the dialog, while the buy and close views only close it.
 * Each listener compares the current time with the last click time stored on that same view
 * through the getLastClickTime/setLastClickTime extensions, so quick repeat taps are dropped. The
 * IxdadexDialog style is passed to the Dialog constructor.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import com.galmelix.dhealth.R
import com.galmelix.dhealth.v4.device.bloodPressure.pages.BPDeviceManagerActivity
import com.galmelix.dhealth.v4.extension.getLastClickTime
import com.galmelix.dhealth.v4.extension.setLastClickTime

class DeviceAddDialog(context: Context) : Dialog(context, R.style.IxdadexDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are looked up only after this layout is set, so this call must stay ahead of every
        // findViewById below.
        setContentView(R.layout.dialog_blood_pressure_device_add)
        // Clicks within 800 ms of the previous one are ignored, except on checkable views
        val addView = findViewById<TextView>(R.id.tv_add)
        addView.setOnClickListener {
            val curTime = System.currentTimeMillis()
            // For example, with a stored time of 1000 ms, a tap at 1700 gives 700, which is not
            // over 800, so it is ignored; a tap at 1801 passes.
            if (curTime - addView.getLastClickTime() > 800L || addView is Checkable) {
                // The time is recorded before the activity starts, so a second tap during the
                // launch falls inside the window.
                addView.setLastClickTime(curTime)
                context.startActivity(Intent(context, BPDeviceManagerActivity::class.java))
                dismiss()
            }
        }
        val buyView = findViewById<TextView>(R.id.tv_buy)
        buyView.setOnClickListener {
            val curTime = System.currentTimeMillis()
            if (curTime - buyView.getLastClickTime() > 800L || buyView is Checkable) {
                buyView.setLastClickTime(curTime)
                dismiss()
            }
        }
        val closeView = findViewById<ImageView>(R.id.iv_close)
        closeView.setOnClickListener {
            val curTime = System.currentTimeMillis()
            if (curTime - closeView.getLastClickTime() > 800L || closeView is Checkable) {
                closeView.setLastClickTime(curTime)
                dismiss()
            }
        }
    }
}
