/*
 * Upload payload whose AttributeValue list and ScenMap are both nullable, so either may be null.
 */
package com.galmelix.dhealth.v4.entity

data class UploadHealthBody(
    val attributeValueList: List<AttributeValue>?,
    val scenMap: ScenMap?
)
