package com.galmelix.dhealth.data.bean;

import java.util.List;

/**
 * One page of an examination or test encyclopedia.
 */
public class VerifyCheckSencondBean {
    private List<DepartmentDiseaseBean> list;

    public List<DepartmentDiseaseBean> getList() {
        return list;
    }
}
