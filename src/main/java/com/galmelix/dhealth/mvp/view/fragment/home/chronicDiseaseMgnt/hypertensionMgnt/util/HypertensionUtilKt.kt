/*
 * Two standalone helpers for the hypertension screens: a dp-to-pixel conversion on Context and a
 * lookup from section codes to display labels.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.util

import android.content.Context

/**
 * Adding 0.5 before truncation rounds positive results to nearest: 10dp at density 2.75 gives 27.5
 * + 0.5 = 28.
 */
fun Context.dpToPx(dp: Float) = (dp * resources.displayMetrics.density + 0.5f).toInt()

fun codeToLabel(code: String): String {
    // Matching is exact and case-sensitive; unmatched codes get an empty label.
    return when (code) {
        "INFO" -> "基本信息"
        "body" -> "体征"
        "MENTAL" -> "精神状态"
        "FamHistory" -> "家族病史"
        "CurrHistory" -> "现病史"
        "data" -> "健康数据"
        "compliance" -> "药物情况"
        "symptom" -> "症状"
        "ZZ" -> "症状"
        "ADR" -> "不良反应"
        "AC" -> "辅助检查"
        "device" -> "设备"
        "influence" -> "心血管水平"
        "FitnessCheck" -> "体适能筛查"
        "SportCheck" -> "运动筛查"
        "lifestyle" -> "生活方式"
        "LSGuide" -> "生活方式指导"
        "sport" -> "运动方案"
        "dish" -> "膳食方案"
        "supervision" -> "方案监督"
        "TZ" -> "体征"
        "medicine01" -> "用药习惯"
        "medicine02" -> "用药方案"
        "goal" -> "目标值设置"
        else -> ""
    }
}
