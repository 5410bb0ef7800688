/*
 * Click handler that sets the activity's popWindowState to 1 and then calls
 * showPopWindowSynchronousData. It ignores clicks that come within time milliseconds of the last
 * accepted one, unless the view is Checkable.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.pages

import com.galmelix.dhealth.v4.extension.getLastClickTime
import com.galmelix.dhealth.v4.extension.setLastClickTime

class PopupClickListener(private val clickedView : android.view.View, private val time : Long, private val activity : BPHomeActivity) : android.view.View.OnClickListener {

        override fun onClick(v: android.view.View?) {
            val curTime: Long = System.currentTimeMillis()
            if (curTime - clickedView.getLastClickTime() > time || clickedView is android.widget.Checkable) {
                clickedView.setLastClickTime(curTime)
                // popWindowState is set first. Any existing popupWindow is then dismissed and set
                // to null before showPopWindowSynchronousData runs.
                activity.popWindowState = 1
                if (activity.popupWindow != null) {
                    activity.popupWindow?.dismiss()
                    activity.popupWindow = null
                }
                activity.showPopWindowSynchronousData()
            }
        }
    }
