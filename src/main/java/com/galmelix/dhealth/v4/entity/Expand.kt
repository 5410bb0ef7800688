/*
 * Groups two immutable lists: one of Ad and one of ExpandX.
 */
package com.galmelix.dhealth.v4.entity

data class Expand(
    val ad: List<Ad>,
    val expand: List<ExpandX>
)
