/*
 * Pairs an attributeCode with a scene; UploadHealthBody nests it as its nullable scenMap.
 */
package com.galmelix.dhealth.v4.entity

data class ScenMap(
    val attributeCode: String,
    val scene: String
)
