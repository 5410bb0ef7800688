/*
 * Read-only list record with id, creation time, source and an Int value.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

class UAListItemEntity(val id: String = "", val createTime: String = "", val source: String = "", val value: Int = 0)
