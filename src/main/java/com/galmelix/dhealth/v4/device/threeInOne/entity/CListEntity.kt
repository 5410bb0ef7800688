/*
 * Pairs a count with a nullable list of CListItemEntity records; the count is not derived from the
 * list.
 */
package com.galmelix.dhealth.v4.device.threeInOne.entity

class CListEntity(val count: Int = 0, val list: List<CListItemEntity>?)
