/*
 * Holds a module id and its sequence number. Because sequenceNo is text, sorting on it compares
 * characters, putting "10" before "9".
 */
package com.galmelix.dhealth.data.bean;

public class UserModule {

  private long moduleId;  // 模块id
  private String sequenceNo; // 排列顺序

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public String getSequenceNo() {
        return sequenceNo;
    }

    public void setSequenceNo(String sequenceNo) {
        this.sequenceNo = sequenceNo;
    }
}
