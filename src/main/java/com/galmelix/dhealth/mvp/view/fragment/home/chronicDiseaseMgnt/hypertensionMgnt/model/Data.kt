/*
 * Immutable record of nine string fields for an order: identifiers, nonce, timestamp and sign.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class Data (
    val appid:String,
    val noncestr:String,
    val orderNo:String,
    val `package`:String,
    val partnerid:String,
    val prepayid:String,
    val sign:String,
    val timestamp:String,
    val transactionId:String
)
