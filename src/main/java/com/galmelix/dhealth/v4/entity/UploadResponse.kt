/*
 * Immutable reply carrying a description and a judgeType, both non-null strings.
 */
package com.galmelix.dhealth.v4.entity

data class UploadResponse(val description: String, val judgeType: String)
