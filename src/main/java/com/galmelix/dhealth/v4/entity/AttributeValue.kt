/*
 * Holds one value for an attribute code, with its input time and source.
 */
package com.galmelix.dhealth.v4.entity

data class AttributeValue(
    val attributeCode: String,
    val inputTime: String,
    val source: String,
    val value: String
)
