/*
 * Plain class with String fields defaulting to empty, so equals compares identity, not contents.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

class BGNewestEntity {
    // 血糖最新一条数据
    var change = ""
    var isDiabetes: String = ""
    var measureTime: String = ""

    //血糖测量类型
    var type: String = ""

    //血糖测量的值
    var value: String = ""
    var differ: String = ""
    var status: String = ""
}
