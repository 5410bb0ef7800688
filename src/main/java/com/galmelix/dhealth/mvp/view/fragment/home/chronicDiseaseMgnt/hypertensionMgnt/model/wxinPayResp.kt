package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

/**
 * 微信支付返回数据
 */
data class wxinPayResp(
        val data: Data,
        val `sys`: String,
        val transactionId: String
)
