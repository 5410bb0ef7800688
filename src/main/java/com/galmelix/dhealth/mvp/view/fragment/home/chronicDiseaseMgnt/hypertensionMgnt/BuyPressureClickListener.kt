/*
 * Posts the blood-pressure add-order event on the event bus when clicked, and
 * HypertensionHomeFragment.onPaySuccess turns that event into createOrder("0").
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt

import android.view.View
import com.vellanor.common.bean.Event
import com.vellanor.common.utils.EventBusUtils

internal object BuyPressureClickListener: View.OnClickListener {
    override fun onClick(it: View?) {
        EventBusUtils.post(Event<Any>("event_slowdiseas_add_order_pressure"))
    }
}
