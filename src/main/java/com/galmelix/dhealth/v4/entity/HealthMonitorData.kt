/*
 * Holds one health reading. Instances order ascending by sortNo, so sorting a list puts lower
 * numbers first.
 */
package com.galmelix.dhealth.v4.entity

data class HealthMonitorData(
        var isUse: String? = null,
        var sortNo: Int = 0,
        var userId: String? = null,
        var type: Int = 0,
        var name: String? = null,
        var value: String = "",
        var value2: String = "",
        var bmi: String = "",
        var cogtype: Int? = null,
        var time: String? = null,
        var bloodSugarStatus: Int? = null,
        var normalRange: String? = null,
) : Comparable<HealthMonitorData> {
    /**
     * For example, sortNo 2 against 5 gives -3, which places 2 first.
     */
    override fun compareTo(other: HealthMonitorData): Int {
        return sortNo - other.sortNo    //升序
    }

    companion object
}
