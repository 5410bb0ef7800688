/*
 * Click handler that opens BPSettingActivity from BPHomeActivity. It ignores clicks that come
 * within time milliseconds of the last accepted one.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.pages

import android.content.Intent

import com.galmelix.dhealth.v4.extension.getLastClickTime
import com.galmelix.dhealth.v4.extension.setLastClickTime

class SettingClickListener(private val clickedView : android.view.View, private val time : Long, private val activity : BPHomeActivity) : android.view.View.OnClickListener {

        override fun onClick(v: android.view.View?) {
            val curTime: Long = System.currentTimeMillis()
            // Checkable views skip the wait, so each of their clicks calls startActivity again.
            if (curTime - clickedView.getLastClickTime() > time || clickedView is android.widget.Checkable) {
                clickedView.setLastClickTime(curTime)
                activity.startActivity(Intent(activity, BPSettingActivity::class.java))
            }
        }
    }
