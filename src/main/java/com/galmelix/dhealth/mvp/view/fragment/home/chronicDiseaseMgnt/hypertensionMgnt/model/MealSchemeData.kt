/*
 * Pairs a list of meals with their materials, which are held as a single string.
 */
package com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model

data class MealSchemeData(
    val mealList: List<Meal>,
    val mealMaterialList: String
)
