/*
 * Click handler that closes the activity's dialog if it is showing. Repeats within time
 * milliseconds are dropped unless the view is Checkable.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.pages

import com.galmelix.dhealth.v4.extension.getLastClickTime
import com.galmelix.dhealth.v4.extension.setLastClickTime

class BioSceneDialogClickListener(private val clickedView : android.view.View, private val time : Long, private val activity : BPHomeActivity) : android.view.View.OnClickListener {

        override fun onClick(v: android.view.View?) {
            val curTime: Long = System.currentTimeMillis()
            if (curTime - clickedView.getLastClickTime() > time || clickedView is android.widget.Checkable) {
                clickedView.setLastClickTime(curTime)
                // activity.dialog must be non-null by the time this runs, or the !! throws.
                if (activity.dialog!!.isShowing()) {
                    activity.dialog!!.dismiss()
                }
            }
        }
    }
