/*
 * Immutable wrapper around a single access token string, compared by value.
 */
package com.galmelix.dhealth.data.bean

data class YouzanTokenEntity(
    val access_token: String
)
