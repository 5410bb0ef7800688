package com.galmelix.dhealth.data.bean;

/**
 * The backend's SeqNoBean record, as the screens read it.
 */
public class SeqNoBean {
    private String id;
    private String seqNo;

    public void setId(String id) {
        this.id = id;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }
}
