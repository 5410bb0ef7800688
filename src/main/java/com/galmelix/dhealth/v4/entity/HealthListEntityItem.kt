package com.galmelix.dhealth.v4.entity

/**
 * 健康信息查询
 * */
data class HealthListEntityItem(
    val code: String,//指标code
    val description: String,//描述
    val enableStatus: String,
    val imageUrl: String,//健康预览图标地址
    val name: String,//指标名字
    val useStatus: String
)
