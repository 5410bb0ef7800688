/*
 * Wraps one list of BodyData: the setter stores the given list reference as-is, and the getter
 * returns it, which is null until set.
 */
package com.galmelix.dhealth.v4.device.bodyfatscale.entity;

import java.util.List;

public class S5DataList {
    private List<BodyData> list;
    public void setList(List<BodyData> list) {
        this.list = list;
    }
    public List<BodyData> getList() {
        return list;
    }
}
