package com.galmelix.dhealth.v4.entity

/**
 * One "what's up" entry of the home banner data.
 */
data class WhatUp(
    val code: String,
    val imageUrl: String,
    val name: String,
    val remark: String,
    val skipUrl: String
)
