/*
 * Wraps a single non-null list of DeviceDetailList entries.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class deviceDetailListBean(
    val deviceDetailList: List<DeviceDetailList>
)
