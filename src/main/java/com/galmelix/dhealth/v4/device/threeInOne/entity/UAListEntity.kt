/*
 * Pairs a count with a nullable list of UAListItemEntity records; the count is not derived from
 * the list.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

class UAListEntity(val count: Int = 0, val list: List<UAListItemEntity>?)
