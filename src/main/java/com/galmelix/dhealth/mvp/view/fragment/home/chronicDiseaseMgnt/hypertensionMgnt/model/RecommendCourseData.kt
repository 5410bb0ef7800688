/*
 * Immutable course record that nests an Author next to its authorId and keeps price and iosPrice
 * as separate Doubles.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

/**
 * userCount is a String, unlike the Int lessonCount.
 */
data class RecommendCourseData(
    val author: Author,
    val authorId: Int,
    val categoryId: Int,
    val createTime: String,
    val id: Int,
    val iosPrice: Double,
    val isHot: Boolean,
    val isNew: Boolean,
    val lessonCount: Int,
    val name: String,
    val price: Double,
    val productId: String,
    val smallIcon: String,
    val userCount: String
)
