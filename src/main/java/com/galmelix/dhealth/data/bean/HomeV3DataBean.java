package com.galmelix.dhealth.data.bean;

import java.util.List;
import java.io.Serializable;

/**
 * The backend's HomeV3DataBean record, as the screens read it.
 */
public class HomeV3DataBean implements Serializable {
    private List<WhatUpBean> expand;
    private List<WhatUpBean> homePageAd;

    public List<WhatUpBean> getHomePageAd() {
        return homePageAd;
    }

    public List<WhatUpBean> getExpand() {
        return expand;
    }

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
