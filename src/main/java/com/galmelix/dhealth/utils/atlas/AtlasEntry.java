package com.galmelix.dhealth.utils.atlas;

import com.galmelix.dhealth.data.bean.EncylopeDataBean;

/**
 * Tag of an atlas part download: the part and the atlas it belongs to.
 */
public class AtlasEntry {
    private EncylopeDataBean.AtlasAbListBean abBean;
    private String atlasCode;

    public EncylopeDataBean.AtlasAbListBean getAbBean() {
        return abBean;
    }

    public void setAbBean(EncylopeDataBean.AtlasAbListBean abBean) {
        this.abBean = abBean;
    }

    public String getAtlasCode() {
        return atlasCode;
    }

    public void setAtlasCode(String atlasCode) {
        this.atlasCode = atlasCode;
    }
}
