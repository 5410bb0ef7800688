/*
 * Bundles home page ad and WhatUp lists with an Expand value and two strings.
 */
package com.galmelix.dhealth.v4.entity

data class HomeBannerEntity(
    val expand: Expand,
    val homePageAd: List<HomePageAd>,
    val how: String,
    val whatShould: String,
    val whatUp: List<WhatUp>
)
