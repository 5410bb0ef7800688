/*
 * Tags a list entry with an int type for a multi-type adapter and can carry a BodySystemBean
 * payload; CONTENTTYPE and MORETYPE name two codes, but any int is accepted.
 */
package com.galmelix.dhealth.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultipleItem implements MultiItemEntity {

    public static final int CONTENTTYPE = 1;
    public static final int MORETYPE = 2;

    private int itemType;
    private BodySystemBean systemBean;


    /**
     * Leaves systemBean null, so entries built this way carry no payload.
     */
    public MultipleItem(int itemType) {
        this.itemType = itemType;
    }

    public MultipleItem(int itemType, BodySystemBean systemBean) {
        this.itemType = itemType;
        this.systemBean = systemBean;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public BodySystemBean getSystemBean() {
        return systemBean;
    }

    public void setSystemBean(BodySystemBean systemBean) {
        this.systemBean = systemBean;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
