/*
 * Plan record carrying a list of attribute values, where only targetCode can be reassigned.
 */
package com.galmelix.dhealth.data.bean

data class HomePlanEntity(
    var targetCode: String,
    val targetValue: String,
    val useTime: String,
    val userAttributeValueList: List<UserAttributeValue>
)
