/*
 * Pairs an int module id with its order, which is held as a String, so sorting by it compares text
 * unless callers parse it, e.g. "10" sorts before "9".
 */
package com.galmelix.dhealth.data.bean;

/**
 * 自定义配置返回对象
 */
public class Dfined_Result_Bean {

    /**
     * 模块ID
     */
    private int moduleId;
    /**
     * 模块顺序
     */
    private String sequenceNo;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(String sequenceNo) {
        this.sequenceNo = sequenceNo;
    }
}
