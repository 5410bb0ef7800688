/*
 * Click handler that passes a click on to BPHomeActivity.clickAction but drops repeats that come
 * within time milliseconds of the last accepted one.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.pages

import com.galmelix.dhealth.v4.extension.getLastClickTime
import com.galmelix.dhealth.v4.extension.setLastClickTime

class ActionClickListener(private val clickedView : android.view.View, private val time : Long, private val activity : BPHomeActivity) : android.view.View.OnClickListener {

        override fun onClick(v: android.view.View?) {
            val curTime: Long = System.currentTimeMillis()
            // Checkable views always pass. For example, with time 500 and the last click at 1000,
            // a click at 1300 is dropped and one at 1600 runs.
            if (curTime - clickedView.getLastClickTime() > time || clickedView is android.widget.Checkable) {
                clickedView.setLastClickTime(curTime)
                activity.clickAction()
            }
        }
    }
