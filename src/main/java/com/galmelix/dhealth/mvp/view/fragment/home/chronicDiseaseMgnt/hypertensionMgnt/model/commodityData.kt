/*
 * Holds one commodity record as immutable values, with equality, hashing and copy generated over
 * all fifteen fields.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

/**
 * Only dprice, name and the Any? fields accept null; both prices are strings and need parsing
 * before any arithmetic.
 */
data class commodityData(
    val code: String,
    val createTime: String,
    val description: String,
    val detail: Any?,
    val dprice: String?,
    val icon: Any?,
    val id: Int,
    val image: Any?,
    val itemNumber: Any?,
    val label: Any?,
    val name: String?,
    val price: String,
    val reservation: Any?,
    val type: String,
    val updateTime: Any?
)
