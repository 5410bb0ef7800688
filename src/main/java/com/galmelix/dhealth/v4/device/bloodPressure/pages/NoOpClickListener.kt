/*
 * Click listener object that does nothing when clicked.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.pages

internal object NoOpClickListener : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View?) {
            // no op
        }
    }
