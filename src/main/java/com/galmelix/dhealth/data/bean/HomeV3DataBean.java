/*
 * Gathers home-page content: a list of home-page ads and an ExpandBean section with two lists of
 * its own. All three lists use the same WhatUpBean shape of code, image URL, name, remark and skip
 * URL, all read-only.
 */
package com.galmelix.dhealth.data.bean;

import java.util.List;
import java.io.Serializable;

/**
 * The backend's HomeV3DataBean record, as the screens read it.
 */
public class HomeV3DataBean implements Serializable {
    private ExpandBean expand;
    private List<WhatUpBean> homePageAd;

    public List<WhatUpBean> getHomePageAd() {
        return homePageAd;
    }

    public ExpandBean getExpand() {
        return expand;
    }

    /** The add-page's section: its menu grid and its ads. */
    public static class ExpandBean implements Serializable {
        private List<WhatUpBean> expand;
        private List<WhatUpBean> ad;

        public List<WhatUpBean> getExpand() {
            return expand;
        }

        public List<WhatUpBean> getAd() {
            return ad;
        }
    }

    /**
     * Must be Serializable because both the outer bean and ExpandBean hold lists of it; a
     * non-serializable element would make their serialization throw NotSerializableException.
     */
    public static class WhatUpBean implements Serializable {
        private String code;
        private String imageUrl;
        private String name;
        private String remark;
        private String skipUrl;

        public String getCode() {
            return code;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }

        public String getRemark() {
            return remark;
        }

        public String getSkipUrl() {
            return skipUrl;
        }
    }
}
