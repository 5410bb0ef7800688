package com.galmelix.dhealth.data.bean;

/**
 * The backend's SeqNoBean record, as the screens read it.
 */
public class SeqNoBean {
    private String id;
    private int seqNo;

    public void setId(String id) {
        this.id = id;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }
}
