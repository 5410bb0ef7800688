/*
 * Plain record linking a sequence number to an atlas code, plus a local database id.
 */
package com.galmelix.dhealth.greendao.beans;

public class NounCacheBean {
    private Long id;//本地数据库的id
    private int seqNo;
    /**
     * AbDownloadUtils.getAtlasStatus returns 3 for an atlas whenever any stored record carries
     * that atlas's code.
     */
    private String atlasCode;

    public NounCacheBean(Long id, int SeqNo, String atlasCode) {
        this.id=id;
        this.seqNo = SeqNo;
        this.atlasCode= atlasCode;
    }

    public NounCacheBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public String getAtlasCode() {
        return atlasCode;
    }

    public void setAtlasCode(String atlasCode) {
        this.atlasCode = atlasCode;
    }
}
