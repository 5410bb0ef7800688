/*
 * After a successful upload, stores the bps and bpd values as one "bps/bpd" string under
 * "bp_value" and posts the "event_device_data_h5_torefresh" event. Failures are left to
 * DefaultObserver.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.pages

import com.vellanor.common.utils.EventBusUtils
import com.vellanor.common.utils.SpUtils

import com.galmelix.dhealth.v4.entity.AttributeValue
import com.galmelix.dhealth.v4.entity.UploadResponse
import com.vellanor.common.bean.Event
import com.vellanor.common.net.common.BasicResponse
import com.vellanor.common.net.common.DefaultObserver

class BioHistoryUploadObserver(private val bps : AttributeValue, private val bpd: AttributeValue) : DefaultObserver<BasicResponse<UploadResponse>>() {
    override fun onSuccess(t: BasicResponse<UploadResponse>?) {
        // The values are joined as text, so "120" and "80" give "120/80".
        SpUtils.put("bp_value",  bps.value + "/"+  bpd.value)
        EventBusUtils.post(Event<Any>("event_device_data_h5_torefresh"))
    }

}
